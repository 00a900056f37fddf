package TelraRia;

/**
 * An error with a code, raised by the driver's core and by the service it calls.
 */
public class ApiException extends ScalarFunctionException {
  private final String code;

  /**
   * The code groups errors, such as "validation" or "timeout" from ApiExceptions, or "http" from
   * ClientException.
   */
  public ApiException(String code, String message) {
    super(message);
    this.code = code;
  }

  public ApiException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  /**
   * The error code, such as a fault code of the service or the name of the part that failed.
   */
  public String getCode() {
    return code;
  }
}
