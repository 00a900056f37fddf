/*
 * Serves a JDBC ResultSet over the in-memory rows of a QueryResult, optionally capped by maxRows.
 * A single zero-based cursor, row, is moved only through moveTo, which clamps it to the range -1
 * to rows.size() so the before-first and after-last positions exist. Each column getter reads
 * through value, which checks that the set is open and on a row and records wasNull. It then hands
 * the raw cell to one shared ValueConverter. Label getters resolve the label with findColumn and
 * then call the index versions. Every update, insert and row-change method throws
 * SQLFeatureNotSupportedException.
 */
package TelraRia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A read-only, scrollable result set over the rows of a QueryResult.
 */
public class ResultSetImpl implements ResultSet {
  /**
   * Shared by all instances. The typed getters pass it the raw cell and, for most types, a second
   * argument of 0, false or null.
   */
  private static final ValueConverter CONVERT = new ValueConverter();
  private final Statement statement;
  /**
   * Its length fixes the valid column indexes as 1 to names.length, whatever length a row array
   * has.
   */
  private final String[] names;
  private final int[] types;
  /**
   * This can be a subList view of the result's own list when maxRows trims it.
   */
  private final List<Object[]> rows;
  /**
   * Zero-based cursor: -1 is before the first row and rows.size() is after the last. moveTo never
   * lets it leave that range.
   */
  private int row = -1;
  /**
   * Set by every call to value, so it describes only the most recently read column.
   */
  private boolean wasNull;
  private boolean closed;
  /**
   * Only stored and returned, because all rows are already held in memory.
   */
  private int fetchSize;

  /** A result over the rows; maxRows above zero limits how many are seen. */
  public ResultSetImpl(Statement statement, QueryResult result, int maxRows) {
    this.statement = statement;
    this.names = result.getColumnNames();
    this.types = result.getSqlTypes();
    List<Object[]> all = result.getRows();
    // For example, maxRows 10 over 25 rows keeps the first 10 through subList(0, 10). A maxRows of
    // 0 or less, or a result no longer than the cap, keeps the whole list.
    this.rows = maxRows > 0 && all.size() > maxRows ? all.subList(0, maxRows) : all;
  }

  /**
   * Builds the exception thrown by every mutation method, which reports an unsupported feature
   * rather than a general failure.
   */
  private static SQLException readOnly() {
    return new SQLFeatureNotSupportedException("The result set is read-only.");
  }

  /**
   * Called first by nearly every method. Because close only sets the flag, every later call fails
   * here.
   */
  private void checkOpen() throws SQLException {
    if (closed) throw new SQLException("The result set is closed.");
  }

  /** The value of a column of the current row. */
  private Object value(int column) throws SQLException {
    checkOpen();
    // The SQLState 24000 marks an invalid cursor state (before the first row or after the last),
    // and 07009 marks an invalid column index.
    if (row < 0 || row >= rows.size()) throw new SQLException("The result set has no current row.", "24000");
    if (column < 1 || column > names.length) throw new SQLException("Invalid column index " + column + ".", "07009");
    Object[] r = rows.get(row);
    // A row array shorter than names yields null for its missing trailing columns instead of an
    // index error. With 3 names and a row of 2 values, column 3 reads as null and wasNull becomes
    // true.
    Object v = column <= r.length ? r[column - 1] : null;
    wasNull = v == null;
    return v;
  }

  private boolean moveTo(int index) throws SQLException {
    checkOpen();
    // Clamping example with 5 rows: index 7 becomes 5 (after last) and index -3 becomes -1 (before
    // first). Both return false. Only an index from 0 to 4 returns true.
    row = Math.max(-1, Math.min(index, rows.size()));
    return row >= 0 && row < rows.size();
  }

  /**
   * From after last, row + 1 is clamped back to rows.size(), so repeated calls keep returning
   * false.
   */
  @Override public boolean next() throws SQLException { return moveTo(row + 1); }
  /**
   * Skips checkOpen, so closing twice is allowed. isClosed likewise works after close.
   */
  @Override public void close() { closed = true; }
  @Override public boolean wasNull() throws SQLException { checkOpen(); return wasNull; }
  @Override public int findColumn(String label) throws SQLException {
    checkOpen();
    // The match ignores case and the first matching name wins when names repeat. The result is
    // 1-based, and 42S22 reports an unknown column.
    for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(label)) return i + 1;
    throw new SQLException("Column not found: " + label + ".", "42S22");
  }

  /**
   * Each getter calls value first, so the position and index checks and wasNull happen before
   * conversion.
   */
  @Override public String getString(int c) throws SQLException { return CONVERT.toText(value(c)); }
  @Override public boolean getBoolean(int c) throws SQLException { return CONVERT.toBoolean(value(c), false); }
  @Override public byte getByte(int c) throws SQLException { return CONVERT.toByte(value(c), (byte) 0); }
  @Override public short getShort(int c) throws SQLException { return CONVERT.toShort(value(c), (short) 0); }
  @Override public int getInt(int c) throws SQLException { return CONVERT.toInt(value(c), 0); }
  @Override public long getLong(int c) throws SQLException { return CONVERT.toLong(value(c), 0L); }
  @Override public float getFloat(int c) throws SQLException { return CONVERT.toFloat(value(c), 0f); }
  @Override public double getDouble(int c) throws SQLException { return CONVERT.toDouble(value(c), 0d); }
  /**
   * Rounds half up to the given scale: 2.345 with scale 2 gives 2.35. A null cell stays null.
   */
  @Override @Deprecated public BigDecimal getBigDecimal(int c, int scale) throws SQLException { BigDecimal d = getBigDecimal(c); return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP); }
  @Override public BigDecimal getBigDecimal(int c) throws SQLException { return CONVERT.toDecimal(value(c), null); }
  @Override public byte[] getBytes(int c) throws SQLException { return CONVERT.toBytes(value(c)); }
  @Override public Date getDate(int c) throws SQLException { return CONVERT.toDate(value(c)); }
  @Override public Time getTime(int c) throws SQLException { return CONVERT.toTime(value(c)); }
  @Override public Timestamp getTimestamp(int c) throws SQLException { return CONVERT.toTimestamp(value(c)); }
  /**
   * The Calendar is ignored, so these give the same value as the versions without one.
   */
  @Override public Date getDate(int c, Calendar cal) throws SQLException { return getDate(c); }
  @Override public Time getTime(int c, Calendar cal) throws SQLException { return getTime(c); }
  @Override public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { return getTimestamp(c); }
  /**
   * The ASCII and Unicode streams are both the byte stream of getBytes, not an encoding of the
   * text.
   */
  @Override public InputStream getAsciiStream(int c) throws SQLException { return getBinaryStream(c); }
  @Override @Deprecated public InputStream getUnicodeStream(int c) throws SQLException { return getBinaryStream(c); }
  @Override public InputStream getBinaryStream(int c) throws SQLException { byte[] b = getBytes(c); return b == null ? null : new ByteArrayInputStream(b); }
  /**
   * A null string gives a null reader rather than an empty one.
   */
  @Override public Reader getCharacterStream(int c) throws SQLException { String s = getString(c); return s == null ? null : new StringReader(s); }
  @Override public Reader getNCharacterStream(int c) throws SQLException { return getCharacterStream(c); }
  @Override public String getNString(int c) throws SQLException { return getString(c); }
  @Override public Object getObject(int c) throws SQLException { return value(c); }
  @Override public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { return value(c); }
  /**
   * A null cell, or a cell already of the requested type, is cast directly. Otherwise the listed
   * types go through the matching getter: a stored Integer requested as Long goes through getLong.
   * Any other type fails with 22018.
   */
  @Override public <T> T getObject(int c, Class<T> type) throws SQLException {
    Object v = value(c);
    if (v == null || type.isInstance(v)) return type.cast(v);
    if (type == String.class) return type.cast(getString(c));
    if (type == Integer.class) return type.cast(getInt(c));
    if (type == Long.class) return type.cast(getLong(c));
    if (type == Double.class) return type.cast(getDouble(c));
    if (type == Boolean.class) return type.cast(getBoolean(c));
    if (type == BigDecimal.class) return type.cast(getBigDecimal(c));
    if (type == Timestamp.class) return type.cast(getTimestamp(c));
    if (type == Date.class) return type.cast(getDate(c));
    if (type == Time.class) return type.cast(getTime(c));
    if (type == byte[].class) return type.cast(getBytes(c));
    throw new SQLException("Cannot convert column " + c + " to " + type.getName() + ".", "22018");
  }
  /**
   * Null bytes give a null Blob, and other bytes are wrapped in a ByteBlob.
   */
  @Override public Blob getBlob(int c) throws SQLException { byte[] b = getBytes(c); return b == null ? null : new ByteBlob(b); }
  /**
   * The text is parsed as a URL. Malformed text throws 22018 with the parse error as its cause.
   */
  @Override public URL getURL(int c) throws SQLException {
    String s = getString(c);
    try {
      return s == null ? null : new URL(s);
    } catch (java.net.MalformedURLException e) {
      throw new SQLException("Not a URL: " + s, "22018", e);
    }
  }
  /**
   * These column types are not supported and fail for every column, even before the position is
   * checked.
   */
  @Override public Ref getRef(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  @Override public Clob getClob(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  @Override public Array getArray(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  @Override public RowId getRowId(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  @Override public NClob getNClob(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  @Override public SQLXML getSQLXML(int c) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }

  /**
   * Each label version resolves the label first, so an unknown label fails with 42S22 before any
   * row or type check.
   */
  @Override public String getString(String l) throws SQLException { return getString(findColumn(l)); }
  @Override public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
  @Override public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
  @Override public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
  @Override public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
  @Override public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
  @Override public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
  @Override public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
  @Override @Deprecated public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
  @Override public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
  @Override public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
  @Override public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
  @Override public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
  @Override public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
  @Override public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l)); }
  @Override public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l)); }
  @Override public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l)); }
  @Override public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
  /**
   * The Unicode stream by label goes straight to the byte stream, the same result the index
   * version gives.
   */
  @Override @Deprecated public InputStream getUnicodeStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
  @Override public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
  @Override public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
  /**
   * The national character stream by label returns the ordinary character stream of the text.
   */
  @Override public Reader getNCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
  @Override public String getNString(String l) throws SQLException { return getString(findColumn(l)); }
  @Override public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
  @Override public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l)); }
  @Override public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
  @Override public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
  @Override public URL getURL(String l) throws SQLException { return getURL(findColumn(l)); }
  @Override public Ref getRef(String l) throws SQLException { return getRef(findColumn(l)); }
  @Override public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
  @Override public Array getArray(String l) throws SQLException { return getArray(findColumn(l)); }
  @Override public RowId getRowId(String l) throws SQLException { return getRowId(findColumn(l)); }
  @Override public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
  @Override public SQLXML getSQLXML(String l) throws SQLException { return getSQLXML(findColumn(l)); }

  /**
   * No warnings are ever recorded, so this returns null whenever the set is open.
   */
  @Override public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  @Override public void clearWarnings() throws SQLException { checkOpen(); }
  @Override public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
  /**
   * Builds a new metadata object from the names and SQL types on each call.
   */
  @Override public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new ResultSetMetaDataImpl(names, types); }
  /**
   * All four position tests return false on an empty result. With 3 rows, calling next four times
   * leaves row at 3, so isAfterLast is true.
   */
  @Override public boolean isBeforeFirst() throws SQLException { checkOpen(); return row < 0 && !rows.isEmpty(); }
  @Override public boolean isAfterLast() throws SQLException { checkOpen(); return row >= rows.size() && !rows.isEmpty(); }
  @Override public boolean isFirst() throws SQLException { checkOpen(); return row == 0 && !rows.isEmpty(); }
  @Override public boolean isLast() throws SQLException { checkOpen(); return row == rows.size() - 1 && !rows.isEmpty(); }
  @Override public void beforeFirst() throws SQLException { moveTo(-1); }
  @Override public void afterLast() throws SQLException { moveTo(rows.size()); }
  @Override public boolean first() throws SQLException { return moveTo(0); }
  @Override public boolean last() throws SQLException { return moveTo(rows.size() - 1); }
  /**
   * Returns the 1-based row number, or 0 when the cursor is before the first row or after the
   * last.
   */
  @Override public int getRow() throws SQLException { checkOpen(); return row >= 0 && row < rows.size() ? row + 1 : 0; }
  /**
   * A negative r counts from the end: with 5 rows, absolute(-1) moves to index 4, the last row.
   * absolute(0) moves before the first row and returns false.
   */
  @Override public boolean absolute(int r) throws SQLException { return moveTo(r >= 0 ? r - 1 : rows.size() + r); }
  /**
   * From before the first row (-1), relative(1) lands on the first row. Any overshoot is clamped
   * to before-first or after-last.
   */
  @Override public boolean relative(int r) throws SQLException { return moveTo(row + r); }
  @Override public boolean previous() throws SQLException { return moveTo(row - 1); }
  /**
   * Any fetch direction other than FETCH_FORWARD is rejected. The stored direction never changes.
   */
  @Override public void setFetchDirection(int direction) throws SQLException { checkOpen(); if (direction != FETCH_FORWARD) throw new SQLFeatureNotSupportedException("Only FETCH_FORWARD is supported."); }
  @Override public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }
  @Override public void setFetchSize(int rows) throws SQLException { checkOpen(); fetchSize = rows; }
  @Override public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }
  /**
   * Reported as scroll-insensitive because the rows are fixed when the set is built.
   */
  @Override public int getType() throws SQLException { checkOpen(); return TYPE_SCROLL_INSENSITIVE; }
  @Override public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
  /**
   * Returns a constant holdability. The set's state depends on no transaction.
   */
  @Override public int getHoldability() throws SQLException { checkOpen(); return HOLD_CURSORS_OVER_COMMIT; }
  @Override public boolean isClosed() { return closed; }
  @Override public Statement getStatement() throws SQLException { checkOpen(); return statement; }
  @Override public boolean rowUpdated() throws SQLException { checkOpen(); return false; }
  @Override public boolean rowInserted() throws SQLException { checkOpen(); return false; }
  @Override public boolean rowDeleted() throws SQLException { checkOpen(); return false; }
  /**
   * Unwraps only to a type this instance already is, and returns this same object.
   */
  @Override public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLException("Cannot unwrap to " + iface.getName()); }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

  /**
   * The row-level operations and every update method by index throw the read-only exception
   * without checking whether the set is open.
   */
  @Override public void insertRow() throws SQLException { throw readOnly(); }
  @Override public void updateRow() throws SQLException { throw readOnly(); }
  @Override public void deleteRow() throws SQLException { throw readOnly(); }
  @Override public void refreshRow() throws SQLException { throw readOnly(); }
  @Override public void cancelRowUpdates() throws SQLException { throw readOnly(); }
  @Override public void moveToInsertRow() throws SQLException { throw readOnly(); }
  @Override public void moveToCurrentRow() throws SQLException { throw readOnly(); }
  @Override public void updateNull(int c) throws SQLException { throw readOnly(); }
  @Override public void updateBoolean(int c, boolean x) throws SQLException { throw readOnly(); }
  @Override public void updateByte(int c, byte x) throws SQLException { throw readOnly(); }
  @Override public void updateShort(int c, short x) throws SQLException { throw readOnly(); }
  @Override public void updateInt(int c, int x) throws SQLException { throw readOnly(); }
  @Override public void updateLong(int c, long x) throws SQLException { throw readOnly(); }
  @Override public void updateFloat(int c, float x) throws SQLException { throw readOnly(); }
  @Override public void updateDouble(int c, double x) throws SQLException { throw readOnly(); }
  @Override public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw readOnly(); }
  @Override public void updateString(int c, String x) throws SQLException { throw readOnly(); }
  @Override public void updateBytes(int c, byte[] x) throws SQLException { throw readOnly(); }
  @Override public void updateDate(int c, Date x) throws SQLException { throw readOnly(); }
  @Override public void updateTime(int c, Time x) throws SQLException { throw readOnly(); }
  @Override public void updateTimestamp(int c, Timestamp x) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(int c, InputStream x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(int c, InputStream x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(int c, Reader x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateObject(int c, Object x, int scale) throws SQLException { throw readOnly(); }
  @Override public void updateObject(int c, Object x) throws SQLException { throw readOnly(); }
  @Override public void updateRef(int c, Ref x) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(int c, Blob x) throws SQLException { throw readOnly(); }
  @Override public void updateClob(int c, Clob x) throws SQLException { throw readOnly(); }
  @Override public void updateArray(int c, Array x) throws SQLException { throw readOnly(); }
  @Override public void updateRowId(int c, RowId x) throws SQLException { throw readOnly(); }
  @Override public void updateNString(int c, String x) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(int c, NClob x) throws SQLException { throw readOnly(); }
  @Override public void updateSQLXML(int c, SQLXML x) throws SQLException { throw readOnly(); }
  @Override public void updateNCharacterStream(int c, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(int c, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateClob(int c, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(int c, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateNCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(int c, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(int c, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(int c, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateClob(int c, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(int c, Reader x) throws SQLException { throw readOnly(); }
  /**
   * The label versions also throw at once without resolving the label, so an unknown column name
   * gives the read-only error and not 42S22.
   */
  @Override public void updateNull(String l) throws SQLException { throw readOnly(); }
  @Override public void updateBoolean(String l, boolean x) throws SQLException { throw readOnly(); }
  @Override public void updateByte(String l, byte x) throws SQLException { throw readOnly(); }
  @Override public void updateShort(String l, short x) throws SQLException { throw readOnly(); }
  @Override public void updateInt(String l, int x) throws SQLException { throw readOnly(); }
  @Override public void updateLong(String l, long x) throws SQLException { throw readOnly(); }
  @Override public void updateFloat(String l, float x) throws SQLException { throw readOnly(); }
  @Override public void updateDouble(String l, double x) throws SQLException { throw readOnly(); }
  @Override public void updateBigDecimal(String l, BigDecimal x) throws SQLException { throw readOnly(); }
  @Override public void updateString(String l, String x) throws SQLException { throw readOnly(); }
  @Override public void updateBytes(String l, byte[] x) throws SQLException { throw readOnly(); }
  @Override public void updateDate(String l, Date x) throws SQLException { throw readOnly(); }
  @Override public void updateTime(String l, Time x) throws SQLException { throw readOnly(); }
  @Override public void updateTimestamp(String l, Timestamp x) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(String l, InputStream x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(String l, InputStream x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(String l, Reader x, int length) throws SQLException { throw readOnly(); }
  @Override public void updateObject(String l, Object x, int scale) throws SQLException { throw readOnly(); }
  @Override public void updateObject(String l, Object x) throws SQLException { throw readOnly(); }
  @Override public void updateRef(String l, Ref x) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(String l, Blob x) throws SQLException { throw readOnly(); }
  @Override public void updateClob(String l, Clob x) throws SQLException { throw readOnly(); }
  @Override public void updateArray(String l, Array x) throws SQLException { throw readOnly(); }
  @Override public void updateRowId(String l, RowId x) throws SQLException { throw readOnly(); }
  @Override public void updateNString(String l, String x) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(String l, NClob x) throws SQLException { throw readOnly(); }
  @Override public void updateSQLXML(String l, SQLXML x) throws SQLException { throw readOnly(); }
  @Override public void updateNCharacterStream(String l, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(String l, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateClob(String l, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(String l, Reader x, long length) throws SQLException { throw readOnly(); }
  @Override public void updateNCharacterStream(String l, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateAsciiStream(String l, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateBinaryStream(String l, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateCharacterStream(String l, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateBlob(String l, InputStream x) throws SQLException { throw readOnly(); }
  @Override public void updateClob(String l, Reader x) throws SQLException { throw readOnly(); }
  @Override public void updateNClob(String l, Reader x) throws SQLException { throw readOnly(); }
}
