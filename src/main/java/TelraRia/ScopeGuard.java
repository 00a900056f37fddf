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
  /**
   * Each thread has its own stack, so log on another thread never reaches this scope.
   */
  private static final ThreadLocal<Deque<ScopeGuard>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);
  private final List<Exception> logged = new ArrayList<Exception>();

  private ScopeGuard() {
  }

  public static ScopeGuard open() {
    ScopeGuard scope = new ScopeGuard();
    SCOPES.get().push(scope);
    return scope;
  }

  /** Logs an exception that was handled, and keeps it in the current scope. */
  public static void log(Exception e) {
    // The exception is logged at FINE even when no scope is open.
    Logger.getLogger("cdata.jdbc.googleadsmanager").log(Level.FINE, "Ignored: " + e, e);
    ScopeGuard scope = SCOPES.get().peek();
    // Only the innermost scope keeps it. Outer scopes miss exceptions logged while a nested scope
    // is open.
    if (scope != null) scope.logged.add(e);
  }

  /** The exceptions logged while this scope was open. */
  public List<Exception> getLogged() {
    // Returns the live list, which keeps growing while the scope is open.
    return logged;
  }

  @Override
  public void close() {
    // remove(this) instead of pop, so a scope closed out of order takes only itself off the stack.
    SCOPES.get().remove(this);
  }
}
