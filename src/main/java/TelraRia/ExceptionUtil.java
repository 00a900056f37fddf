package TelraRia;

/**
 * Exception helpers.
 */
public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** The exception's message, or its class name when it has none. */
  public static String getMessage(Exception e) {
    // Falls back to the class name so the text is never null.
    return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
  }
}
