package TelraRia;

/**
 * The kind of a literal value.
 */
public enum ValueType {
  /**
   * NULL is the literal NULL, distinct from an empty STRING.
   */
  STRING, NUMBER, BOOLEAN, NULL
}
