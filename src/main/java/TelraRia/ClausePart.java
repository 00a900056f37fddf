package TelraRia;

/**
 * A clause of a SELECT that can be deferred to the driver.
 */
public enum ClausePart {
  /**
   * ordinal() follows this declaration order, so reordering the constants changes it.
   */
  Where, Offset, Limit
}
