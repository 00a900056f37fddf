package TelraRia;

/**
 * Writes the response of a request: its result items, then a footer, or the error that ended it.
 */
public interface ResponseWriter {
  void writeResult(RequestContext context, ItemAttributes schema) throws ApiException;

  void writeFooter(RequestContext context) throws ApiException;

  void writeError(RequestContext context, ApiException ex) throws ApiException;

  /** Takes the operation the context is running as the one the response describes. */
  void setCurrentOperation(RequestContext context) throws ApiException;
}
