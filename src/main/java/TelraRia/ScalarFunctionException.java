package TelraRia;

/**
 * A checked error raised while the driver evaluates a function, a script or a request.
 */
public class ScalarFunctionException extends Exception {
  public ScalarFunctionException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause.
   */
  public ScalarFunctionException(String message, Throwable cause) {
    super(message, cause);
  }
}
