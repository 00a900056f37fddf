package TelraRia;

/**
 * An operation that writes the columns of a table (one committed row per column), as
 * sys_tablecolumns lists them.
 */
public interface ColumnSource {
  /**
   * Writes one committed row per column into the request context.
   */
  void loadColumns(RequestContext requestContext) throws ApiException;

  /** The service the columns are read from, or "" when the operation names none. */
  String getServiceName();
}
