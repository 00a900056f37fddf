package TelraRia;

/**
 * Writes the response of a request: its result items.
 */
public interface ResponseWriter {
  /**
   * Writes the result items of the context's operation, described by the schema.
   */
  void writeResult(RequestContext context, ItemAttributes schema) throws ApiException;

  /** Takes the operation the context is running as the one the response describes. */
  void setCurrentOperation(RequestContext context) throws ApiException;
}
