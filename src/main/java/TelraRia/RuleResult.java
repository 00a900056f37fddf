package TelraRia;

/**
 * The answer of a rule to an input.
 */
enum RuleResult {
  /**
   * Only two answers exist; there is no value for undecided.
   */
  YES, NO
}
