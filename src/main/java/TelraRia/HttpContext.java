package TelraRia;

/**
 * The HTTP response the current thread writes, when the code runs inside an HTTP server that
 * registered it; null otherwise.
 */
final class HttpContext {
  private static final ThreadLocal<ResponseHolder> CURRENT = new ThreadLocal<ResponseHolder>();

  private HttpContext() {
  }

  /**
   * Null on a thread for which no holder was set.
   */
  static ResponseHolder current() {
    return CURRENT.get();
  }
}
