/*
 * Builds a CREATE TABLE statement from the request passed to setCreateTable, which must come
 * before build. Catalog and schema prefix the name only when non-empty, and the column list is
 * written only when columns is non-null.
 */
package TelraRia;

/**
 * Writes the SQL of a request, identifiers in double quotes (a dialect's QueryWriter requotes them).
 */
public class RequestBuilder {
  private CreateTableRequest createTable;

  public static RequestBuilder create() {
    return new RequestBuilder();
  }

  public void setCreateTable(CreateTableRequest createTable) {
    this.createTable = createTable;
  }

  public String build() {
    TableName t = createTable.tableName;
    StringBuilder sql = new StringBuilder("CREATE TABLE ");
    for (String part : new String[] { t.getCatalog(), t.getSchema() }) {
      if (!StringUtil.isEmpty(part)) sql.append(quote(part)).append('.');
    }
    sql.append(quote(t.getName()));
    if (createTable.columns != null) {
      String sep = " (";
      for (TableMetadata c : createTable.columns) {
        sql.append(sep).append(quote(c.getColumnName())).append(' ').append(c.getTypeName());
        sep = ", ";
      }
      sql.append(')');
    }
    return sql.toString();
  }

  /**
   * Doubles each embedded quote, so a"b is written as "a""b".
   */
  private static String quote(String name) {
    return '"' + name.replace("\"", "\"\"") + '"';
  }
}
