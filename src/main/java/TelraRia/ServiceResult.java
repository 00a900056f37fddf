package TelraRia;

/**
 * What a service answered to one request: the HTTP status and text, or the error that kept the
 * request from being answered.
 */
public class ServiceResult {
  /**
   * Stays 0 until setResponse is called, as when only an error was set.
   */
  private int status;
  private String text = "";
  private ApiException error;

  public void setResponse(int status, String text) {
    this.status = status;
    // A null body is stored as empty text, so getText never returns null.
    this.text = text == null ? "" : text;
  }

  public void setError(ApiException error) {
    this.error = error;
  }

  public int getStatus() {
    return status;
  }

  public String getText() {
    return text;
  }

  /** The transport error, or null when the service answered. */
  public ApiException getError() {
    return error;
  }
}
