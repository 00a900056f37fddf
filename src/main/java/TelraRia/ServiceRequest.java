package TelraRia;

/**
 * A request a service connection is sending: the path (URL) and the data sent.
 */
public class ServiceRequest {
  private final String path;
  private final String data;

  /**
   * Both values are kept exactly as given, including null.
   */
  public ServiceRequest(String path, String data) {
    this.path = path;
    this.data = data;
  }
}
