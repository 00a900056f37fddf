package TelraRia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.PooledConnection;

/**
 * Keeps the open pooled connections by the pool key of their settings, so a pool can be cleared.
 */
public class ConnectionPoolManager {
  private static final ConnectionPoolManager INSTANCE = new ConnectionPoolManager();
  private final Map<String, List<PooledConnection>> pools = new HashMap<String, List<PooledConnection>>();

  public static ConnectionPoolManager getInstance() {
    return INSTANCE;
  }

  public synchronized void add(String poolKey, PooledConnection pc) {
    pools.computeIfAbsent(poolKey, k -> new ArrayList<PooledConnection>()).add(pc);
  }

  public synchronized void remove(String poolKey, PooledConnection pc) {
    List<PooledConnection> pool = pools.get(poolKey);
    // An emptied pool is dropped, so the map never holds an empty list.
    if (pool != null && pool.remove(pc) && pool.isEmpty()) pools.remove(poolKey);
  }

  /** Closes the pooled connections of one pool. */
  public void clear(String poolKey) throws SQLException {
    List<PooledConnection> pool;
    // The pool is taken out under the lock and closed outside it, so close never runs while this
    // monitor is held.
    synchronized (this) {
      pool = pools.remove(poolKey);
    }
    if (pool != null) for (PooledConnection pc : pool) pc.close();
  }

  /** Closes the pooled connections of every pool. */
  public void clearAll() throws SQLException {
    List<String> keys;
    synchronized (this) {
      // The keys are copied so clear can remove entries during the loop. A close failure stops the
      // loop, and the pools after it stay open.
      keys = new ArrayList<String>(pools.keySet());
    }
    for (String key : keys) clear(key);
  }
}
