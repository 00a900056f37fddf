package TelraRia;

/**
 * A setting an HTTP client does not take.
 */
public class ClientConfigException extends ClientException {
  public ClientConfigException(String message) {
    // The code is "http", as for every ClientException.
    super(message);
  }
}
