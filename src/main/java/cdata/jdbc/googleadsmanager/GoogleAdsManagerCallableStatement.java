/*
 * JDBC callable statement with no behaviour of its own; the constructor passes the SQL text,
 * connection, result set type, concurrency and holdability unchanged to AbstractCallableStatement.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.AbstractCallableStatement;
import TelraRia.ConnectionImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class GoogleAdsManagerCallableStatement extends AbstractCallableStatement implements CallableStatement {
  public GoogleAdsManagerCallableStatement(String sql, ConnectionImpl conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(sql, conn, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
