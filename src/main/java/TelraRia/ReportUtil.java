package TelraRia;

/**
 * Metadata helpers of the operations: the table properties, columns and page state of the table
 * a request runs for.
 */
public final class ReportUtil {
  private ReportUtil() {
  }

  /** The request runs the report operation (doubleclickfpadoGenerateReport). */
  public static boolean isReport(RequestContext ctx) {
    return "doubleclickfpadoGenerateReport".equalsIgnoreCase((String)ctx.getParam("op"));
  }

  /**
   * The table properties of a table, or of the table the request runs for when given statement text.
   *
   * @param name the table name or the statement text
   * @param report the table is a report
   */
  public static Pager createPager(RequestContext ctx, String name, boolean report) throws ApiException {
    return ScriptEngine.getPager((Connection2)ctx.getParam("connection"), tableOf(ctx, name));
  }

  /** The columns of a table, or of the table the request runs for when given statement text. */
  public static ColumnMetadata getColumnMetadata(RequestContext ctx, String name) throws ApiException {
    return ScriptEngine.getColumnMetadata((Connection2)ctx.getParam("connection"), tableOf(ctx, name));
  }

  /** The columns of a table, view or procedure. */
  public static ColumnMetadata loadColumnMetadata(Connection2 connection, String tableName) throws ApiException {
    return ScriptEngine.getColumnMetadata(connection, tableName);
  }

  /** The state the statement keeps across its page requests. */
  public static StateStore getState(RequestContext ctx) {
    return (StateStore)ctx.getAttribute("StateStore");
  }

  /** The name when it is a single word (a table name), else the table the request runs for. */
  private static String tableOf(RequestContext ctx, String name) {
    boolean tableName = !StringUtil.isEmpty(name) && name.trim().indexOf(' ') < 0;
    return tableName || StringUtil.isEmpty(ctx.getRequestName()) ? name.trim() : ctx.getRequestName();
  }

  /**
   * When the column has the property (its element path below the row element), registers that path
   * under pathsKey (after the repeat path) and the column name under namesKey, so the response reader
   * gives the column the element's XML.
   */
  public static void registerAggregate(TableMetadata column, SettingsMap header, String property, String pathsKey,
      String namesKey, String repeatPath) {
    String path = column.getProperty(property);
    if (StringUtil.isEmpty(path)) {
      return;
    }
    header.set(pathsKey, (repeatPath.endsWith("/") ? repeatPath : repeatPath + "/") + path);
    header.set(namesKey, column.getName());
  }
}
