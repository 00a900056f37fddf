/*
 * Produces one output row for each id column of each table. It takes every catalog table when
 * TableName is empty, and otherwise only that table. Each row describes that column as a
 * primary-key entry.
 */
package TelraRia;

/**
 * Operation coreListIndexes: one row per key column, of the table named by TableName or of
 * every catalog table and view.
 */
public class IndexListHandler implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    ConnectionConfig conn = (ConnectionConfig)ctx.getParam("connection");
    String table = ctx.getInput("TableName");
    for (String name : StringUtil.isEmpty(table) ? ScriptEngine.catalogTables(null)
        : java.util.Collections.singletonList(table)) {
      for (TableMetadata c : ScriptEngine.getColumnMetadata(conn, name).getColumns()) {
        // Only id columns become rows: a table with two of them yields two rows, named PK_t_a and
        // PK_t_b.
        if (!c.isIdColumn()) {
          continue;
        }
        ctx.setValue("IndexName", "PK_" + name + "_" + c.getColumnName());
        ctx.setValue("ColumnName", c.getColumnName());
        ctx.setValue("CatalogName", conn.getCatalogName());
        ctx.setValue("SchemaName", conn.getSchemaName());
        ctx.setValue("TableName", name);
        ctx.setValue("IsUnique", String.valueOf(c.isUnique()));
        ctx.setValue("IsPrimary", "true");
        ctx.setValue("Type", c.getTypeName());
        ctx.setValue("SortOrder", "A");
        // Closes the row once every field has been set; later setValue calls start the next row.
        ctx.commitRow();
      }
    }
  }

  @Override
  public String getDescription() {
    return "Lists the key columns of the tables.";
  }
}
