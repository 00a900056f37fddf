package TelraRia;

/**
 * The area a log message belongs to.
 */
public enum LogCategory {
  AUTH
}
