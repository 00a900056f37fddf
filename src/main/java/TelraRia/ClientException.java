package TelraRia;

/**
 * An HTTP request that failed: it could not be sent, or the server answered with an error status.
 */
public class ClientException extends ApiException {
  public ClientException(String message) {
    // Every client failure shares the code "http"; only the message tells them apart.
    super("http", message);
  }
}
