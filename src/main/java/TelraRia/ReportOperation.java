package TelraRia;

/**
 * An operation a procedure script runs (doubleclickfpadoExecuteOperation), writing its outputs as
 * one committed row.
 */
public interface ReportOperation {
  /**
   * Runs the operation, writing its outputs through the request context.
   */
  void generateReport(RequestContext requestContext) throws ApiException;

  /** The report the operation is tied to, or null when it serves any. */
  String getReportType();
}
