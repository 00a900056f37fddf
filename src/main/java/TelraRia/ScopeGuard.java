package TelraRia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A scope on the current thread, closed by try-with-resources. Exceptions that code inside the
 * scope handles and only logs are kept by the innermost open scope.
 */
public class ScopeGuard implements AutoCloseable {
  private static final ThreadLocal<Deque<ScopeGuard>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);
  private final List<Exception> logged = new ArrayList<Exception>();

  private ScopeGuard() {
  }

  public static ScopeGuard open() {
    ScopeGuard g = new ScopeGuard();
    SCOPES.get().push(g);
    return g;
  }

  /** Logs an exception that was handled, and keeps it in the current scope. */
  public static void log(Exception e) {
    Logger.getLogger("cdata.jdbc.googleadsmanager").log(Level.FINE, "Ignored: " + e, e);
    ScopeGuard g = SCOPES.get().peek();
    if (g != null) g.logged.add(e);
  }

  /** The exceptions logged while this scope was open. */
  public List<Exception> getLogged() {
    return logged;
  }

  @Override
  public void close() {
    SCOPES.get().remove(this);
  }
}
