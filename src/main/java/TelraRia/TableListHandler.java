package TelraRia;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Operations doubleclickfpadoListTables and doubleclickfpadoListViews: one row per table (or
 * view) of the catalog. The tables also list the entity tables the catalog lacks (Creatives,
 * LineItems, Orders); the views also list one per saved report query of the network.
 */
public class TableListHandler implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    ConnectionConfig conn = (ConnectionConfig)ctx.getParam("connection");
    boolean views = "doubleclickfpadoListViews".equalsIgnoreCase((String)ctx.getParam("op"));
    String kind = views ? "VIEW" : "TABLE";
    // The LinkedHashSet keeps catalog names first, in catalog order, and drops later repeats. It
    // is case-sensitive, so "Orders" and "orders" would both be listed.
    Set<String> names = new LinkedHashSet<String>(ScriptEngine.catalogTables(kind));
    // Views add the saved reports, and tables add the entity table names.
    names.addAll(views ? savedReports(ctx, conn) : ReportUtil.entityTableNames());
    for (String name : names) {
      ctx.setValue("Id", name);
      ctx.setValue("CatalogName", conn.getCatalogName());
      ctx.setValue("SchemaName", conn.getSchemaName());
      ctx.setValue("TableName", name);
      ctx.setValue("TableType", kind);
      // One row per name. Catalog and schema are the same for every row.
      ctx.commitRow();
    }
  }

  /**
   * The saved report queries, read by CustomFieldColumnLoader (the table of each column it lists).
   * When the service cannot be reached they are left out and the failure is logged, so the
   * catalog's views are still listed.
   */
  private static Set<String> savedReports(RequestContext ctx, ConnectionConfig conn) {
    final Set<String> names = new LinkedHashSet<String>();
    SettingsMap input = new SettingsMap();
    input.set("TableName", "");
    RequestContext columnRequest = new RequestContext(ctx.getRequestName(), Collections.<String, Object>singletonMap("connection", conn),
        ctx.newSettings(), input, null, row -> names.add(row.get("TableName")));
    try {
      OperationRegistry.invokeClass("doubleclickfpadoListColumns", "TelraRia.CustomFieldColumnLoader", columnRequest);
    } catch (ApiException e) {
      conn.getLogger().log(1, LogCategory.METADATA, "The saved report queries could not be listed: {0}", e.getMessage());
    }
    return names;
  }

  @Override
  public String getDescription() {
    return "Lists the tables or the views of the catalog, the entity tables and the saved report queries.";
  }
}
