package TelraRia;

/**
 * What a rule is evaluated on.
 */
interface RuleInput {
}
