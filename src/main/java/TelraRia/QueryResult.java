package TelraRia;

import java.util.List;

/**
 * The result of executing one SQL statement: rows with their column names and java.sql.Types,
 * or an update count with the rows the write returned.
 */
public class QueryResult {
  private final int updateCount;
  private final String[] columnNames;
  private final int[] sqlTypes;
  private final List<Object[]> rows;

  /** A result set. */
  public QueryResult(String[] columnNames, int[] sqlTypes, List<Object[]> rows) {
    this(-1, columnNames, sqlTypes, rows);
  }

  /** An update count; the rows are the rows the write returned. */
  public QueryResult(int updateCount, String[] columnNames, int[] sqlTypes, List<Object[]> rows) {
    this.updateCount = updateCount;
    this.columnNames = columnNames == null ? new String[0] : columnNames;
    this.sqlTypes = sqlTypes == null ? new int[0] : sqlTypes;
    this.rows = rows == null ? new java.util.ArrayList<Object[]>() : rows;
  }

  /** True for a result set, false for an update count. */
  public boolean isResultSet() {
    return updateCount < 0;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public int[] getSqlTypes() {
    return sqlTypes;
  }

  public List<Object[]> getRows() {
    return rows;
  }
}
