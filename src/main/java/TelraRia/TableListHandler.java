package TelraRia;

/**
 * Operations doubleclickfpadoListTables and doubleclickfpadoListViews: one row per table (or
 * view) of the catalog.
 */
public class TableListHandler implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    Connection2 conn = (Connection2)ctx.getParam("connection");
    String kind = "doubleclickfpadoListViews".equalsIgnoreCase((String)ctx.getParam("op")) ? "VIEW" : "TABLE";
    for (String name : ScriptEngine.catalogTables(kind)) {
      ctx.setValue("Id", name);
      ctx.setValue("CatalogName", conn.getCatalogName());
      ctx.setValue("SchemaName", conn.getSchemaName());
      ctx.setValue("TableName", name);
      ctx.setValue("TableType", kind);
      ctx.commitRow();
    }
  }

  @Override
  public String getDescription() {
    return "Lists the tables or the views of the catalog.";
  }
}
