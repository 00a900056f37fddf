package TelraRia;

/**
 * The SQL type a dialect gives a field: DEFAULT, the type of the field's own kind.
 */
public enum SqlType {
  /**
   * This is the only constant, so a field's type always follows its own kind.
   */
  DEFAULT
}
