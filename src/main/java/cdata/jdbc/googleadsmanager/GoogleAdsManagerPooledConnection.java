/*
 * Wraps one physical connection for a pool. The constructor registers it with
 * ConnectionPoolManager under the pool key read from the connection's settings, and getConnection
 * hands out a proxy that forwards calls to the physical connection. Closing the proxy leaves the
 * physical connection open and tells every ConnectionEventListener through connectionClosed. A
 * forwarded call that fails with SQLState 08003 tells them through connectionErrorOccurred
 * instead. close removes the entry from the pool and closes the physical connection.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.ConnectionPoolManager;
import TelraRia.JdbcExceptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection held by a pool. getConnection hands out a logical connection; closing
 * that returns the physical connection to the pool and tells the listeners.
 */
public class GoogleAdsManagerPooledConnection implements PooledConnection {
  /**
   * Copy-on-write lists let a listener add or remove listeners while fire is iterating, without a
   * ConcurrentModificationException.
   */
  private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
  private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();
  private final String poolKey;
  private Connection physical;
  private Connection logical;

  public GoogleAdsManagerPooledConnection(Connection conn) throws SQLException {
    this.physical = conn;
    // JdbcExceptions.unwrap reaches the driver's own connection type. Its settings give the key
    // this pooled connection is filed under and later removed by.
    this.poolKey = JdbcExceptions.unwrap(conn).getSettings().getPoolKey();
    ConnectionPoolManager.getInstance().add(poolKey, this);
  }

  /** A new logical connection; one handed out before is closed first. */
  @Override
  public synchronized Connection getConnection() throws SQLException {
    if (physical == null || physical.isClosed()) throw new SQLException("The pooled connection is closed.", "08003");
    // Closing the previous proxy fires connectionClosed for it, so listeners see that handle
    // released before the new one is made.
    if (logical != null) logical.close();
    final Connection target = physical;
    // A one-element array lets the lambda flip the flag, and each proxy gets its own.
    final boolean[] closed = {false};
    logical = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
        (proxy, method, args) -> {
          String name = method.getName();
          if (name.equals("close")) {
            // A second close does nothing, so listeners hear of each proxy's close only once.
            if (!closed[0]) {
              closed[0] = true;
              fire(null);
            }
            return null;
          }
          if (name.equals("isClosed")) return closed[0] || target.isClosed();
          // equals and hashCode go by proxy identity and are still answered after close, so the
          // proxy keeps working as a map key.
          if (name.equals("equals")) return proxy == args[0];
          if (name.equals("hashCode")) return System.identityHashCode(proxy);
          if (name.equals("toString")) return "Pooled " + target;
          // After close, every other method fails with 08003 instead of reaching the physical
          // connection.
          if (closed[0]) throw new SQLException("The connection is closed.", "08003");
          return invoke(target, method, args);
        });
    return logical;
  }

  private Object invoke(Connection target, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // For 08003, listeners hear of the error before the unwrapped cause is rethrown to the
      // caller.
      if (cause instanceof SQLException && "08003".equals(((SQLException) cause).getSQLState())) fire((SQLException) cause);
      throw cause;
    }
  }

  private void fire(SQLException error) {
    ConnectionEvent event = new ConnectionEvent(this, error);
    for (ConnectionEventListener l : listeners) {
      if (error == null) l.connectionClosed(event);
      else l.connectionErrorOccurred(event);
    }
  }

  /** Closes the physical connection; it leaves the pool. */
  @Override
  public synchronized void close() throws SQLException {
    if (physical == null) return;
    // The entry is removed from the pool first, so the manager stops holding it even if
    // physical.close throws.
    ConnectionPoolManager.getInstance().remove(poolKey, this);
    try {
      physical.close();
    } finally {
      // Clearing the field in finally means a later close returns at once, and getConnection fails
      // with 08003, whether or not the close succeeded.
      physical = null;
    }
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener) {
    statementListeners.add(listener);
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    statementListeners.remove(listener);
  }
}
