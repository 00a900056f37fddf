/*
 * Describes the columns of a result from two parallel arrays: column names, and java.sql.Types
 * codes. Each per-column method first passes its 1-based index through type(), which checks the
 * range and returns the column's type code. The static helpers turn a type code into a numeric
 * flag, a Java class name, a precision and a JDBC type name, and the interface methods are built
 * from them. Table, schema and catalog names are empty, nullability is unknown, and every column
 * is read-only.
 */
package TelraRia;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column names and java.sql.Types of a result.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
  /**
   * Sets the column count; the types array may be shorter than this one.
   */
  private final String[] names;
  private final int[] types;

  public ResultSetMetaDataImpl(String[] names, int[] types) {
    this.names = names;
    this.types = types;
  }

  /**
   * Checks the index against names, not types. With 3 names and 2 types, column 3 is VARCHAR, and
   * columns 0 and 4 throw with SQLState 07009.
   */
  private int type(int column) throws SQLException {
    if (column < 1 || column > names.length) throw new SQLException("Invalid column index " + column + ".", "07009");
    return column <= types.length ? types[column - 1] : Types.VARCHAR;
  }

  static boolean isNumeric(int t) {
    switch (t) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
      case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return true;
      default: return false;
    }
  }

  /**
   * "[B" is the JVM class name of byte[]. Any code not listed here, including CHAR and VARCHAR,
   * maps to String.
   */
  static String className(int t) {
    switch (t) {
      case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
      case Types.DECIMAL: case Types.NUMERIC: return "java.math.BigDecimal";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME: return "java.sql.Time";
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "java.sql.Timestamp";
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "[B";
      default: return "java.lang.String";
    }
  }

  /**
   * Serves as both the precision and the display size. Unlisted codes get 2000.
   */
  static int precision(int t) {
    switch (t) {
      case Types.BIT: case Types.BOOLEAN: return 1;
      case Types.TINYINT: return 3;
      case Types.SMALLINT: return 5;
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 15;
      case Types.DECIMAL: case Types.NUMERIC: return 38;
      case Types.DATE: return 10;
      case Types.TIME: return 8;
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return 23;
      default: return 2000;
    }
  }

  /**
   * JDBCType.valueOf throws IllegalArgumentException for a code with no JDBCType constant. VARCHAR
   * is the fallback, matching the default in type().
   */
  static String typeName(int t) {
    try {
      return JDBCType.valueOf(t).getName();
    } catch (IllegalArgumentException e) {
      return "VARCHAR";
    }
  }

  @Override public int getColumnCount() { return names.length; }
  /**
   * Methods with fixed answers still call type() so that a bad index throws.
   */
  @Override public boolean isAutoIncrement(int column) throws SQLException { type(column); return false; }
  /**
   * Only columns whose class is String count as case sensitive, so unknown codes do too.
   */
  @Override public boolean isCaseSensitive(int column) throws SQLException { return className(type(column)).equals("java.lang.String"); }
  @Override public boolean isSearchable(int column) throws SQLException { type(column); return true; }
  @Override public boolean isCurrency(int column) throws SQLException { type(column); return false; }
  @Override public int isNullable(int column) throws SQLException { type(column); return columnNullableUnknown; }
  @Override public boolean isSigned(int column) throws SQLException { return isNumeric(type(column)); }
  @Override public int getColumnDisplaySize(int column) throws SQLException { return precision(type(column)); }
  @Override public String getColumnLabel(int column) throws SQLException { type(column); return names[column - 1]; }
  @Override public String getColumnName(int column) throws SQLException { return getColumnLabel(column); }
  @Override public String getSchemaName(int column) throws SQLException { type(column); return ""; }
  @Override public int getPrecision(int column) throws SQLException { return precision(type(column)); }
  /**
   * Only DECIMAL, NUMERIC and DOUBLE report scale 10, so a DOUBLE column has precision 15 and
   * scale 10, while REAL and FLOAT get scale 0.
   */
  @Override public int getScale(int column) throws SQLException { int t = type(column); return t == Types.DECIMAL || t == Types.NUMERIC || t == Types.DOUBLE ? 10 : 0; }
  @Override public String getTableName(int column) throws SQLException { type(column); return ""; }
  @Override public String getCatalogName(int column) throws SQLException { type(column); return ""; }
  @Override public int getColumnType(int column) throws SQLException { return type(column); }
  @Override public String getColumnTypeName(int column) throws SQLException { return typeName(type(column)); }
  @Override public boolean isReadOnly(int column) throws SQLException { type(column); return true; }
  @Override public boolean isWritable(int column) throws SQLException { type(column); return false; }
  @Override public boolean isDefinitelyWritable(int column) throws SQLException { type(column); return false; }
  @Override public String getColumnClassName(int column) throws SQLException { return className(type(column)); }
  /**
   * Unwraps only to a type this object already is.
   */
  @Override public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLException("Cannot unwrap to " + iface.getName()); }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
