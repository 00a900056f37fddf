package TelraRia;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLTimeoutException;

/**
 * Builds the SQLExceptions the JDBC objects throw.
 */
public class JdbcExceptions {
  public static SQLException error(String message) {
    return new SQLException(message);
  }

  /** An SQLException for an ApiException; its code selects the SQLState. */
  public static SQLException create(ApiException ex) {
    // A null code maps like an unknown one, to HY000.
    String code = ex.getCode() == null ? "" : ex.getCode();
    switch (code) {
      case "unsupported": return new SQLFeatureNotSupportedException(ex.getMessage(), "0A000", ex);
      case "timeout": return new SQLTimeoutException(ex.getMessage(), "HYT00", ex);
      // Both codes give HY024, invalid attribute value.
      case "validation": case "invalid": return new SQLException(ex.getMessage(), "HY024", ex);
      default: return new SQLException(ex.getMessage(), "HY000", ex);
    }
  }

  public static SQLException wrap(Exception ex) {
    // An SQLException passes through unchanged and keeps its own SQLState; anything else is mapped
    // to an ApiException first.
    return ex instanceof SQLException ? (SQLException) ex : create(ErrorMapper.map(ex));
  }

  /** The driver's connection state behind a public or pooled connection. */
  public static ConnectionImpl unwrap(Connection con) throws SQLException {
    // Per JDBC, unwrap throws SQLException when the connection does not wrap a ConnectionImpl.
    return con == null ? null : con.unwrap(ConnectionImpl.class);
  }
}
