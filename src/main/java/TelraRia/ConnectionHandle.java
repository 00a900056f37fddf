package TelraRia;

/**
 * The handle a public connection is built on; it carries the connection's settings.
 */
public class ConnectionHandle extends ConnectionImpl {
  public ConnectionHandle(Connection2 settings) {
    super(settings);
  }
}
