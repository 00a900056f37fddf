package TelraRia;

import java.sql.Connection;

/**
 * The state behind a public connection: its settings, the public connection that owns it and
 * whether it is closed.
 */
public class ConnectionImpl {
  private final ConnectionConfig settings;
  private Connection owner;
  /**
   * Volatile, so a close on one thread is seen by isClosed on another.
   */
  private volatile boolean closed;

  public ConnectionImpl(ConnectionConfig settings) {
    this.settings = settings;
  }

  public ConnectionConfig getSettings() {
    return settings;
  }

  /** The public connection this state belongs to. */
  public Connection getConnection() {
    return owner;
  }

  void setConnection(Connection owner) {
    this.owner = owner;
  }

  public boolean isClosed() {
    return closed;
  }

  public void close() {
    // This only marks the state closed. The owning connection is left as it is.
    closed = true;
  }
}
