/*
 * Builds the rows of the JDBC catalog queries by running the sys_tables and sys_indexes scripts
 * through ScriptEngine and by reading each table's or procedure's Pager and column metadata.
 * Table, column and procedure names are filtered with JDBC wildcard patterns turned into regular
 * expressions. A table pattern without wildcards is not listed through sys_tables but looked up as
 * given. Each Object[] follows the column order of the matching DatabaseMetaData result set.
 */
package TelraRia;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The rows of the JDBC catalog result sets (tables, columns, primary keys, procedures and their
 * parameters), read from the same scripts the statements run.
 */
public final class CatalogMetadata {
  private CatalogMetadata() {
  }

  /** A JDBC name pattern ('%' and '_' wildcards, null for all) matched case-insensitively. */
  static boolean matches(String pattern, String value) {
    if (pattern == null) {
      return true;
    }
    // Every other character is quoted, so "Acc_%" matches "Accounts" and "Acc1" but not "Acc",
    // since '_' needs exactly one character; the whole value must match.
    StringBuilder re = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
  }

  private static boolean isPattern(String s) {
    return s == null || s.indexOf('%') >= 0 || s.indexOf('_') >= 0;
  }

  /** The tables and views sys_tables lists (name and type), matching the pattern; an exact other name is looked up. */
  private static Map<String, String> listedTables(ConnectionConfig conn, String pattern) throws ApiException {
    Map<String, String> tables = new LinkedHashMap<String, String>();
    for (SettingsMap row : ScriptEngine.execute(conn, "sys_tables", "GET", new HashMap<String, String>(), null)) {
      if (matches(pattern, row.get("TableName"))) {
        tables.put(row.get("TableName"), row.get("TableType"));
      }
    }
    // A name without wildcards that sys_tables does not list is still kept, with a null type. A
    // wildcard pattern that matches nothing gives an empty map.
    if (tables.isEmpty() && !isPattern(pattern)) {
      tables.put(pattern, null);
    }
    return tables;
  }

  /** The names a pattern stands for; an exact name is looked up as it is, without listing every table. */
  private static Iterable<String> tableNames(ConnectionConfig conn, String pattern) throws ApiException {
    return isPattern(pattern) ? listedTables(conn, pattern).keySet() : Collections.singletonList(pattern);
  }

  public static List<Object[]> tables(ConnectionConfig conn, String pattern, String[] types) throws ApiException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Map.Entry<String, String> t : listedTables(conn, pattern).entrySet()) {
      Pager p = ScriptEngine.getPager(conn, t.getKey());
      // The type from sys_tables is used when there is one; the Pager supplies it only for a name
      // kept with a null type.
      String type = t.getValue() == null ? p.getTableType() : t.getValue();
      // A null types array accepts every type. Otherwise one entry must equal the type, ignoring
      // case, so an empty array accepts none.
      boolean typeWanted = types == null;
      for (int i = 0; types != null && i < types.length; i++) {
        typeWanted |= type.equalsIgnoreCase(types[i]);
      }
      if (typeWanted) {
        rows.add(new Object[] {conn.getCatalogName(), conn.getSchemaName(), p.getTableName(), type,
            p.getDescription(), null, null, null, null, null});
      }
    }
    return rows;
  }

  public static List<Object[]> columns(ConnectionConfig conn, String tablePattern, String columnPattern) throws ApiException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (String name : tableNames(conn, tablePattern)) {
      for (TableMetadata c : ScriptEngine.getColumnMetadata(conn, name).getColumns()) {
        if (c.isHidden() || !matches(columnPattern, c.getColumnName())) {
          continue;
        }
        int t = c.getDataType();
        // NUM_PREC_RADIX is fixed at 10, CHAR_OCTET_LENGTH is the column size only for non-numeric
        // types, and IS_GENERATEDCOLUMN is always "NO".
        rows.add(new Object[] {c.getCatalog(), c.getSchema(), c.getTableName(), c.getColumnName(), t,
            ResultSetMetaDataImpl.typeName(t), c.getColumnSize(), null, c.getScale(), 10,
            c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, c.getDescription(),
            c.getProperty("default"), null, null, ResultSetMetaDataImpl.isNumeric(t) ? null : c.getColumnSize(), c.getOrdinal(),
            c.isNullable() ? "YES" : "NO", null, null, null, null, c.isAutoIncrement() ? "YES" : "NO", "NO"});
      }
    }
    return rows;
  }

  public static List<Object[]> primaryKeys(ConnectionConfig conn, String table) throws ApiException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (String name : tableNames(conn, table)) {
      // KEY_SEQ restarts for each table and counts its id columns in metadata order: id columns A
      // then B get 1 and 2, with key names such as PK_Orders_A.
      int seq = 0;
      for (TableMetadata c : ScriptEngine.getColumnMetadata(conn, name).getColumns()) {
        if (c.isIdColumn()) {
          rows.add(new Object[] {c.getCatalog(), c.getSchema(), c.getTableName(), c.getColumnName(), ++seq,
              "PK_" + name + "_" + c.getColumnName()});
        }
      }
    }
    return rows;
  }

  /** The rows sys_indexes gives for a table (every table for null), only the unique ones when asked. */
  public static List<Object[]> indexInfo(ConnectionConfig conn, String table, boolean unique) throws ApiException {
    Map<String, String> inputs = new HashMap<String, String>();
    // With a null table no input is set, so the script is asked for the indexes of every table.
    if (table != null) {
      inputs.put("TableName", table);
    }
    Map<String, Integer> positions = new HashMap<String, Integer>();
    List<Object[]> rows = new ArrayList<Object[]>();
    for (SettingsMap row : ScriptEngine.execute(conn, "sys_indexes", "GET", inputs, null)) {
      boolean isUnique = StringUtil.toBoolean(row.get("IsUnique"), false);
      if (unique && !isUnique) {
        continue;
      }
      // ORDINAL_POSITION counts the rows seen so far for each index name, so the second row of
      // IX_A gets 2.
      int position = positions.merge(row.get("IndexName"), 1, Integer::sum);
      // NON_UNIQUE is the inverse of IsUnique, which counts as false when StringUtil.toBoolean
      // cannot read it.
      rows.add(new Object[] {row.get("CatalogName"), row.get("SchemaName"), row.get("TableName"), !isUnique, null,
          row.get("IndexName"), DatabaseMetaData.tableIndexOther, position, row.get("ColumnName"), row.get("SortOrder"),
          null, null, null});
    }
    return rows;
  }

  /** The catalog's procedures that are not hidden, named by their title without spaces. */
  private static List<Pager> procedureList(ConnectionConfig conn, String pattern) throws ApiException {
    List<Pager> found = new ArrayList<Pager>();
    for (String key : ScriptEngine.catalogProcedures()) {
      Pager p = ScriptEngine.getPager(conn, key);
      // The title without spaces is used when it equals the key ignoring case, so key "getorders"
      // with title "Get Orders" is listed as "GetOrders"; otherwise the key is used.
      String title = p.getTitle().replace(" ", "");
      String name = title.equalsIgnoreCase(key) ? title : key;
      if (!p.isHidden() && matches(pattern, name)) {
        found.add(new Pager(p.getCatalog(), p.getSchema(), name, p.getTableType(), p.getDescription(), null, false, null));
      }
    }
    return found;
  }

  public static List<Object[]> procedures(ConnectionConfig conn, String pattern) throws ApiException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Pager p : procedureList(conn, pattern)) {
      // Catalog and schema come from the connection, and the chosen name also fills SPECIFIC_NAME.
      rows.add(new Object[] {conn.getCatalogName(), conn.getSchemaName(), p.getTableName(), null, null, null,
          p.getDescription(), DatabaseMetaData.procedureReturnsResult, p.getTableName()});
    }
    return rows;
  }

  public static List<Object[]> procedureColumns(ConnectionConfig conn, String pattern, String columnPattern) throws ApiException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Pager p : procedureList(conn, pattern)) {
      ColumnMetadata cm = ScriptEngine.getColumnMetadata(conn, p.getTableName());
      // The ordinal runs on from the inputs into the outputs and counts skipped columns too. With
      // inputs A and B and output C, the pattern "C" gives C the ordinal 3.
      int ordinal = 0;
      TableMetadata[] inputs = cm.getInputs();
      for (TableMetadata[] group : new TableMetadata[][] {inputs, cm.getOutputs()}) {
        // The groups are told apart by identity: the first array is the inputs.
        boolean input = group == inputs;
        for (TableMetadata c : group) {
          ordinal++;
          if (c.getColumnName().equals("*") || !matches(columnPattern, c.getColumnName())) {
            continue;
          }
          int t = c.getDataType();
          // PRECISION falls back to the column size when it is not positive; required parameters
          // are reported as procedureNoNulls.
          rows.add(new Object[] {conn.getCatalogName(), conn.getSchemaName(), p.getTableName(), c.getColumnName(),
              input ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult, t,
              ResultSetMetaDataImpl.typeName(t), c.getPrecision() > 0 ? c.getPrecision() : c.getColumnSize(),
              c.getColumnSize(), c.getScale(), 10,
              c.isRequired() ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable,
              c.getDescription(), c.getProperty("default"), null, null, null, ordinal, c.isRequired() ? "NO" : "YES",
              p.getTableName()});
        }
      }
    }
    return rows;
  }
}
