package TelraRia;

/**
 * Operation doubleclickfpadoListColumns: one row per column. Tables a script describes get their
 * columns from its rsb:info; any other table is passed on to CustomFieldColumnLoader, which asks
 * the service. Without TableName, the columns of every catalog table and view are listed.
 */
public class ColumnListHandler implements RequestHandler {
  /** Row values beyond the sys_tablecolumns script's own attrs: name and type. */
  static final String[][] ROW_COLUMNS = {{"TableName", "string"}, {"DataTypeName", "string"}, {"DataType", "int"},
      {"ColumnSize", "int"}, {"IsRequired", "boolean"}, {"References", "string"}, {"BaseCatalogName", "string"},
      {"BaseSchemaName", "string"}};

  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    ConnectionConfig conn = (ConnectionConfig)ctx.getParam("connection");
    String table = ctx.getInput("TableName");
    if (StringUtil.isEmpty(table)) {
      // With no TableName, every catalog table and view is listed in turn, all into the same
      // result.
      for (String name : ScriptEngine.catalogTables(null)) {
        list(ctx, conn, name);
      }
    } else if (ScriptEngine.hasScript(conn, table)) {
      list(ctx, conn, table);
    } else {
      // Any other table goes to CustomFieldColumnLoader under the same op name, with this request
      // context.
      OperationRegistry.invokeClass((String)ctx.getParam("op"), "TelraRia.CustomFieldColumnLoader", ctx);
    }
  }

  private static void list(RequestContext ctx, ConnectionConfig conn, String table) throws ApiException {
    ScriptEngine.Script script = ScriptEngine.resolve(conn, table);
    for (TableMetadata c : script.columns.getColumns()) {
      ctx.setValue("ColumnName", c.getColumnName());
      // TableName comes from the script's pager, not from the TableName input.
      ctx.setValue("TableName", script.pager.getTableName());
      // All values are set as text, so booleans and ints go through String.valueOf.
      ctx.setValue("IsKey", String.valueOf(c.isIdColumn()));
      ctx.setValue("SystemDataType", c.getTypeName());
      // SystemDataType and DataTypeName both carry the column's type name.
      ctx.setValue("DataTypeName", c.getTypeName());
      ctx.setValue("DataType", String.valueOf(c.getDataType()));
      ctx.setValue("ColumnSize", String.valueOf(c.getColumnSize()));
      ctx.setValue("IsReadOnly", String.valueOf(c.isReadOnly()));
      ctx.setValue("IsRequired", String.valueOf(c.isRequired()));
      ctx.setValue("Description", c.getDescription());
      ctx.setValue("References", c.getReferences());
      ctx.setValue("OTHER:REALNAME", c.getRealName());
      ctx.setValue("BaseCatalogName", conn.getCatalogName());
      ctx.setValue("BaseSchemaName", conn.getSchemaName());
      // Each column becomes one committed row, holding the values set above.
      ctx.commitRow();
    }
  }

  @Override
  public String getDescription() {
    return "Lists the columns of a table.";
  }
}
