package TelraRia;

/**
 * An operation that a script calls by name (rsb:call op="...").
 */
public interface RequestHandler {
  /**
   * Runs the operation. RequestContext.run wraps its ScalarFunctionException as an ApiException.
   */
  void execute(RequestContext ctx) throws ScalarFunctionException;

  /** A short description of the operation. */
  String getDescription();
}
