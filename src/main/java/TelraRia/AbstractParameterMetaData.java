/*
 * Answers JDBC parameter metadata by asking a ParameterSource for the count, types and modes, and
 * mapping each SQL type through the ResultSetMetaDataImpl helpers for sign, precision, type name
 * and class name. Every method that takes a parameter index first runs it through type, so a bad
 * index fails the same way everywhere.
 */
package TelraRia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter metadata read from the statement's parameters.
 */
public abstract class AbstractParameterMetaData implements ParameterMetaData {
  private final ParameterSource source;

  /**
   * A null source fails here, so no later call needs its own null check.
   */
  protected AbstractParameterMetaData(ParameterSource source) throws SQLException {
    if (source == null) throw new SQLException("No parameter source.");
    this.source = source;
  }

  private int type(int param) throws SQLException {
    // Indexes are 1-based as in JDBC: with 3 parameters, both 0 and 4 throw with SQLState 07009.
    if (param < 1 || param > source.getParameterCount()) throw new SQLException("Invalid parameter index " + param + ".", "07009");
    return source.getParameterType(param);
  }

  @Override public int getParameterCount() { return source.getParameterCount(); }
  /**
   * type is called only for its index check; a valid parameter is always reported as
   * nullable-unknown, and getScale and getParameterMode below use the same check.
   */
  @Override public int isNullable(int param) throws SQLException { type(param); return parameterNullableUnknown; }
  @Override public boolean isSigned(int param) throws SQLException { return ResultSetMetaDataImpl.isNumeric(type(param)); }
  @Override public int getPrecision(int param) throws SQLException { return ResultSetMetaDataImpl.precision(type(param)); }
  @Override public int getScale(int param) throws SQLException { type(param); return 0; }
  @Override public int getParameterType(int param) throws SQLException { return type(param); }
  @Override public String getParameterTypeName(int param) throws SQLException { return ResultSetMetaDataImpl.typeName(type(param)); }
  @Override public String getParameterClassName(int param) throws SQLException { return ResultSetMetaDataImpl.className(type(param)); }
  @Override public int getParameterMode(int param) throws SQLException { type(param); return source.getParameterMode(param); }
  @Override public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLException("Cannot unwrap to " + iface.getName()); }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
