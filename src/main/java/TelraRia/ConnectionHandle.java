package TelraRia;

/**
 * The handle a public connection is built on; it carries the connection's settings.
 */
public class ConnectionHandle extends ConnectionImpl {
  public ConnectionHandle(ConnectionConfig settings) {
    // The settings are held by ConnectionImpl and read back with getSettings.
    super(settings);
  }
}
