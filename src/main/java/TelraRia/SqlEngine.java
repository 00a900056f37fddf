package TelraRia;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Executes SQL text for the JDBC statements. Placeholder until the SQL engine lands.
 */
public class SqlEngine {
  public static QueryResult execute(Connection2 settings, String sql, Object[] params) throws SQLException {
    throw new SQLFeatureNotSupportedException("SQL is not supported yet");
  }
}
