package TelraRia;

/**
 * The area a log message belongs to.
 */
public enum LogCategory {
  /**
   * Authentication messages.
   */
  AUTH,
  /** Reading the tables and columns the service describes. */
  METADATA
}
