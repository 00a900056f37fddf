package TelraRia;

/**
 * AND / OR between two conditions.
 */
public enum LogicalOperator {
  /**
   * Unknown makes LogicalPredicate.evaluate throw after both sides are tested.
   */
  And, Or, Unknown
}
