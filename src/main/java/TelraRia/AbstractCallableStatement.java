/*
 * Implements JDBC CallableStatement on top of the prepared-statement class, whose positional
 * setters are inherited, and adds registration and reading of output parameters.
 * registerOutParameter records an index and its SQL type in a sorted map, and onResult keeps the
 * column names and the first row of each result. The getters then resolve an index or a name to a
 * slot of that row through out(int) or out(String) and convert it with one shared ValueConverter.
 * Reads need a result to have arrived, since outRow is null before that. Every name-based setter
 * and registration throws SQLFeatureNotSupportedException.
 */
package TelraRia;

import cdata.jdbc.googleadsmanager.GoogleAdsManagerCallableParameterMetaData;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * A callable statement: EXEC name @p=... or {call name(?)} text goes to the SQL engine as it is,
 * with the bound values. The output values are the columns of the first row the call returned:
 * the n-th registered output parameter reads column n, other indexes read their own column, and
 * names read the column of that name.
 */
public abstract class AbstractCallableStatement extends PreparedStatementImpl implements CallableStatement {
  /**
   * Static, so one converter serves every instance and every typed getter; each raw output value
   * passes through it.
   */
  private static final ValueConverter CONVERT = new ValueConverter();
  /**
   * Maps each registered parameter index to the SQL type given at registration. It is a TreeMap so
   * that headMap in out(int) can count the registered indexes below a given one, which gives the
   * column position. Registering the same index again replaces the type and leaves the count
   * unchanged.
   */
  private final TreeMap<Integer, Integer> outParams = new TreeMap<Integer, Integer>();
  /**
   * Column names of the latest result, searched case-insensitively by out(String). It starts
   * empty, so a name lookup before any result throws the 07009 error rather than the no-output
   * message.
   */
  private String[] outNames = new String[0];
  /**
   * First row of the latest result, or null when no result has arrived or the result had no rows;
   * both lookup methods throw when it is null.
   */
  private Object[] outRow;
  /**
   * Null flag of the last successful read; a lookup that throws leaves the previous value in
   * place.
   */
  private boolean wasNull;

  protected AbstractCallableStatement(String sql, ConnectionImpl conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(sql, conn, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * The superclass handles the result first, then its column names and only its first row are kept
   * for output lookups. Each new result replaces both, so outputs of an earlier execution can no
   * longer be read.
   */
  @Override
  protected void onResult(QueryResult result) throws SQLException {
    super.onResult(result);
    outNames = result.getColumnNames();
    outRow = result.getRows().isEmpty() ? null : result.getRows().get(0);
  }

  /**
   * A registered index reads the column numbered by its rank among registered indexes. With 2 and
   * 5 registered, index 5 has one registered index below it, so headMap size 1 plus 1 gives column
   * 2. An unregistered index reads its own column, so index 3 reads column 3. A column outside 1
   * to the row length throws with SQLState 07009.
   */
  private Object out(int index) throws SQLException {
    checkOpen();
    // The row is checked before the bound, so a missing row gives its own message rather than the
    // index error.
    if (outRow == null) throw new SQLException("The call returned no output values.");
    int column = outParams.containsKey(index) ? outParams.headMap(index).size() + 1 : index;
    if (column < 1 || column > outRow.length) throw new SQLException("Invalid output parameter index " + index + ".", "07009");
    Object v = outRow[column - 1];
    wasNull = v == null;
    return v;
  }

  /**
   * Returns the slot of the first column whose name equals the given one, ignoring case;
   * registration plays no part. A null name matches nothing, since equalsIgnoreCase(null) is
   * false, and ends in the 07009 error. A name found past the end of a shorter row reads as null
   * and sets wasNull.
   */
  private Object out(String name) throws SQLException {
    checkOpen();
    for (int i = 0; i < outNames.length; i++) {
      if (outNames[i].equalsIgnoreCase(name)) {
        // The name is matched before the row is checked, so an unknown name reports 07009 even
        // when there is no row.
        if (outRow == null) throw new SQLException("The call returned no output values.");
        Object v = i < outRow.length ? outRow[i] : null;
        wasNull = v == null;
        return v;
      }
    }
    throw new SQLException("No output parameter " + name + ".", "07009");
  }

  /**
   * Builds the exception shared by every name-based setter and registration without throwing it;
   * the callers throw the returned value.
   */
  private static SQLException named() {
    return new SQLFeatureNotSupportedException("Named parameters are not supported; bind by position.");
  }

  /**
   * Unregistered indexes are input only. For a registered index the mode depends on what
   * getParameterValue returns: null gives OUT, anything else gives INOUT. No open check is made
   * here.
   */
  @Override public int getParameterMode(int index) {
    if (!outParams.containsKey(index)) return ParameterMetaData.parameterModeIn;
    return getParameterValue(index) == null ? ParameterMetaData.parameterModeOut : ParameterMetaData.parameterModeInOut;
  }
  /**
   * The type from registerOutParameter takes precedence over whatever the superclass reports for
   * that index.
   */
  @Override public int getParameterType(int index) { return outParams.containsKey(index) ? outParams.get(index) : super.getParameterType(index); }
  /**
   * Checks that the statement is open, then builds a new parameter metadata object bound to this
   * statement on every call.
   */
  @Override public ParameterMetaData getParameterMetaData() throws SQLException { checkOpen(); return new GoogleAdsManagerCallableParameterMetaData(this); }

  /**
   * Accepts only indexes from 1 to the parameter count reported by the superclass, else throws
   * 07009. Order of registration does not matter for column mapping, because out(int) ranks
   * indexes by number: registering 5 and then 2 still maps 2 to column 1 and 5 to column 2.
   */
  @Override public void registerOutParameter(int i, int sqlType) throws SQLException {
    checkOpen();
    if (i < 1 || i > getParameterCount()) throw new SQLException("Invalid parameter index " + i + ".", "07009");
    outParams.put(i, sqlType);
  }
  /**
   * The scale is not stored, so it has no effect on later reads.
   */
  @Override public void registerOutParameter(int i, int sqlType, int scale) throws SQLException { registerOutParameter(i, sqlType); }
  /**
   * The type name is not stored either; only the index and SQL type are kept.
   */
  @Override public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException { registerOutParameter(i, sqlType); }
  /**
   * Output parameters can be registered only by position.
   */
  @Override public void registerOutParameter(String name, int sqlType) throws SQLException { throw named(); }
  @Override public void registerOutParameter(String name, int sqlType, int scale) throws SQLException { throw named(); }
  @Override public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException { throw named(); }
  /**
   * Reports the flag left by the most recent successful getter, so it must be called after the
   * getter whose value it concerns.
   */
  @Override public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }

  /**
   * Each typed getter hands the raw value to the shared converter. The primitive getters pass 0 or
   * false as the second argument, the value JDBC defines for SQL NULL, and getBigDecimal passes
   * null.
   */
  @Override public String getString(int i) throws SQLException { return CONVERT.toText(out(i)); }
  @Override public boolean getBoolean(int i) throws SQLException { return CONVERT.toBoolean(out(i), false); }
  @Override public byte getByte(int i) throws SQLException { return CONVERT.toByte(out(i), (byte) 0); }
  @Override public short getShort(int i) throws SQLException { return CONVERT.toShort(out(i), (short) 0); }
  @Override public int getInt(int i) throws SQLException { return CONVERT.toInt(out(i), 0); }
  @Override public long getLong(int i) throws SQLException { return CONVERT.toLong(out(i), 0L); }
  @Override public float getFloat(int i) throws SQLException { return CONVERT.toFloat(out(i), 0f); }
  @Override public double getDouble(int i) throws SQLException { return CONVERT.toDouble(out(i), 0d); }
  /**
   * Rounds half up to the requested scale: 2.345 with scale 2 gives 2.35, and 2.344 gives 2.34. A
   * null value stays null.
   */
  @Override @Deprecated public BigDecimal getBigDecimal(int i, int scale) throws SQLException { BigDecimal d = getBigDecimal(i); return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP); }
  @Override public BigDecimal getBigDecimal(int i) throws SQLException { return CONVERT.toDecimal(out(i), null); }
  @Override public byte[] getBytes(int i) throws SQLException { return CONVERT.toBytes(out(i)); }
  @Override public Date getDate(int i) throws SQLException { return CONVERT.toDate(out(i)); }
  @Override public Time getTime(int i) throws SQLException { return CONVERT.toTime(out(i)); }
  @Override public Timestamp getTimestamp(int i) throws SQLException { return CONVERT.toTimestamp(out(i)); }
  /**
   * The Calendar is ignored, so each value is converted exactly as the plain getter does it.
   */
  @Override public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
  @Override public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
  @Override public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
  /**
   * Returns the raw value from the row without conversion; the overload with a type map ignores
   * the map.
   */
  @Override public Object getObject(int i) throws SQLException { return out(i); }
  @Override public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return out(i); }
  /**
   * There are only three outcomes: the value as it is when it is null or already of the requested
   * class, its text form when String is requested, and otherwise SQLState 22018. No numeric
   * widening happens, so an Integer 7 requested as Long.class throws.
   */
  @Override public <T> T getObject(int i, Class<T> type) throws SQLException {
    Object v = out(i);
    if (v == null || type.isInstance(v)) return type.cast(v);
    if (type == String.class) return type.cast(CONVERT.toText(v));
    throw new SQLException("Cannot convert parameter " + i + " to " + type.getName() + ".", "22018");
  }
  /**
   * Wraps the converted bytes in a ByteBlob; a null value gives a null Blob rather than an empty
   * one.
   */
  @Override public Blob getBlob(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteBlob(b); }
  /**
   * Serves the text form through a StringReader, and null stays null; the N variants below reuse
   * these plain getters.
   */
  @Override public Reader getCharacterStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new java.io.StringReader(s); }
  @Override public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
  @Override public String getNString(int i) throws SQLException { return getString(i); }
  /**
   * These types have no conversion here and always throw SQLFeatureNotSupportedException, whatever
   * value is stored.
   */
  @Override public URL getURL(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  @Override public Ref getRef(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  @Override public Clob getClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  @Override public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  @Override public Array getArray(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  @Override public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  @Override public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }

  /**
   * The name-based getters mirror the index-based ones but look the value up by result column name
   * through out(String), so they work whether or not anything was registered.
   */
  @Override public String getString(String n) throws SQLException { return CONVERT.toText(out(n)); }
  @Override public boolean getBoolean(String n) throws SQLException { return CONVERT.toBoolean(out(n), false); }
  @Override public byte getByte(String n) throws SQLException { return CONVERT.toByte(out(n), (byte) 0); }
  @Override public short getShort(String n) throws SQLException { return CONVERT.toShort(out(n), (short) 0); }
  @Override public int getInt(String n) throws SQLException { return CONVERT.toInt(out(n), 0); }
  @Override public long getLong(String n) throws SQLException { return CONVERT.toLong(out(n), 0L); }
  @Override public float getFloat(String n) throws SQLException { return CONVERT.toFloat(out(n), 0f); }
  @Override public double getDouble(String n) throws SQLException { return CONVERT.toDouble(out(n), 0d); }
  @Override public BigDecimal getBigDecimal(String n) throws SQLException { return CONVERT.toDecimal(out(n), null); }
  @Override public byte[] getBytes(String n) throws SQLException { return CONVERT.toBytes(out(n)); }
  @Override public Date getDate(String n) throws SQLException { return CONVERT.toDate(out(n)); }
  @Override public Time getTime(String n) throws SQLException { return CONVERT.toTime(out(n)); }
  @Override public Timestamp getTimestamp(String n) throws SQLException { return CONVERT.toTimestamp(out(n)); }
  @Override public Date getDate(String n, Calendar cal) throws SQLException { return getDate(n); }
  @Override public Time getTime(String n, Calendar cal) throws SQLException { return getTime(n); }
  @Override public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { return getTimestamp(n); }
  @Override public Object getObject(String n) throws SQLException { return out(n); }
  @Override public Object getObject(String n, Map<String, Class<?>> map) throws SQLException { return out(n); }
  /**
   * Same three outcomes as the index version; the error message carries the name instead of the
   * index.
   */
  @Override public <T> T getObject(String n, Class<T> type) throws SQLException {
    Object v = out(n);
    if (v == null || type.isInstance(v)) return type.cast(v);
    if (type == String.class) return type.cast(CONVERT.toText(v));
    throw new SQLException("Cannot convert parameter " + n + " to " + type.getName() + ".", "22018");
  }
  @Override public Blob getBlob(String n) throws SQLException { byte[] b = getBytes(n); return b == null ? null : new ByteBlob(b); }
  @Override public Reader getCharacterStream(String n) throws SQLException { String s = getString(n); return s == null ? null : new java.io.StringReader(s); }
  @Override public Reader getNCharacterStream(String n) throws SQLException { return getCharacterStream(n); }
  @Override public String getNString(String n) throws SQLException { return getString(n); }
  /**
   * As with the index versions, these always throw.
   */
  @Override public URL getURL(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  @Override public Ref getRef(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  @Override public Clob getClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  @Override public NClob getNClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  @Override public Array getArray(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  @Override public RowId getRowId(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  @Override public SQLXML getSQLXML(String n) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }

  /**
   * Binding by name is not supported: every setter that takes a parameter name throws the
   * exception from named(), whatever the value, null included.
   */
  @Override public void setURL(String n, URL x) throws SQLException { throw named(); }
  @Override public void setNull(String n, int sqlType) throws SQLException { throw named(); }
  @Override public void setNull(String n, int sqlType, String typeName) throws SQLException { throw named(); }
  @Override public void setBoolean(String n, boolean x) throws SQLException { throw named(); }
  @Override public void setByte(String n, byte x) throws SQLException { throw named(); }
  @Override public void setShort(String n, short x) throws SQLException { throw named(); }
  @Override public void setInt(String n, int x) throws SQLException { throw named(); }
  @Override public void setLong(String n, long x) throws SQLException { throw named(); }
  @Override public void setFloat(String n, float x) throws SQLException { throw named(); }
  @Override public void setDouble(String n, double x) throws SQLException { throw named(); }
  @Override public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw named(); }
  @Override public void setString(String n, String x) throws SQLException { throw named(); }
  @Override public void setNString(String n, String x) throws SQLException { throw named(); }
  @Override public void setBytes(String n, byte[] x) throws SQLException { throw named(); }
  @Override public void setDate(String n, Date x) throws SQLException { throw named(); }
  @Override public void setTime(String n, Time x) throws SQLException { throw named(); }
  @Override public void setTimestamp(String n, Timestamp x) throws SQLException { throw named(); }
  @Override public void setDate(String n, Date x, Calendar cal) throws SQLException { throw named(); }
  @Override public void setTime(String n, Time x, Calendar cal) throws SQLException { throw named(); }
  @Override public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException { throw named(); }
  @Override public void setAsciiStream(String n, InputStream x, int length) throws SQLException { throw named(); }
  @Override public void setAsciiStream(String n, InputStream x, long length) throws SQLException { throw named(); }
  @Override public void setAsciiStream(String n, InputStream x) throws SQLException { throw named(); }
  @Override public void setBinaryStream(String n, InputStream x, int length) throws SQLException { throw named(); }
  @Override public void setBinaryStream(String n, InputStream x, long length) throws SQLException { throw named(); }
  @Override public void setBinaryStream(String n, InputStream x) throws SQLException { throw named(); }
  @Override public void setCharacterStream(String n, Reader x, int length) throws SQLException { throw named(); }
  @Override public void setCharacterStream(String n, Reader x, long length) throws SQLException { throw named(); }
  @Override public void setCharacterStream(String n, Reader x) throws SQLException { throw named(); }
  @Override public void setNCharacterStream(String n, Reader x, long length) throws SQLException { throw named(); }
  @Override public void setNCharacterStream(String n, Reader x) throws SQLException { throw named(); }
  @Override public void setObject(String n, Object x, int targetSqlType, int scale) throws SQLException { throw named(); }
  @Override public void setObject(String n, Object x, int targetSqlType) throws SQLException { throw named(); }
  @Override public void setObject(String n, Object x) throws SQLException { throw named(); }
  @Override public void setBlob(String n, InputStream x, long length) throws SQLException { throw named(); }
  @Override public void setBlob(String n, InputStream x) throws SQLException { throw named(); }
  @Override public void setBlob(String n, Blob x) throws SQLException { throw named(); }
  @Override public void setClob(String n, Reader x, long length) throws SQLException { throw named(); }
  @Override public void setClob(String n, Reader x) throws SQLException { throw named(); }
  @Override public void setClob(String n, Clob x) throws SQLException { throw named(); }
  @Override public void setNClob(String n, NClob x) throws SQLException { throw named(); }
  @Override public void setNClob(String n, Reader x, long length) throws SQLException { throw named(); }
  @Override public void setNClob(String n, Reader x) throws SQLException { throw named(); }
  @Override public void setRowId(String n, RowId x) throws SQLException { throw named(); }
  @Override public void setSQLXML(String n, SQLXML x) throws SQLException { throw named(); }
}
