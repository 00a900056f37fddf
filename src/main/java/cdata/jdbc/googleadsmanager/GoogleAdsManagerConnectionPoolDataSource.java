package cdata.jdbc.googleadsmanager;

import TelraRia.JdbcExceptions;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A Connection Pool DataSource to create Connection Pools for GoogleAdsManager Connections
 */
public class GoogleAdsManagerConnectionPoolDataSource extends GoogleAdsManagerDataSource implements ConnectionPoolDataSource {

	/**
	 * Create a new GoogleAdsManagerConnectionPoolDataSource
	 */
	public GoogleAdsManagerConnectionPoolDataSource() {
		super();
	}

	/**
	 * Create a new GoogleAdsManagerConnectionPoolDataSource with the given connection string.
	 * @param url The GoogleAdsManager JDBC Connection url
	 */
	public GoogleAdsManagerConnectionPoolDataSource(String url) {
		super(url);
	}
	
	/**
	 * Create a new physical connection for a pool without a username or password.
	 * 
	 * @return A new GoogleAdsManagerPooledConnection.
	 */
	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		return getPooledConnection(null, null);
	}

	/**
	 * Create a new physical connection for a pool.
	 * 
	 * @param user The username passed on to getConnection
	 * @param pwd The password passed on to getConnection
	 * @return A new GoogleAdsManagerPooledConnection.
	 */
	@Override
	public PooledConnection getPooledConnection(String user, String pwd) throws SQLException {
		// The pooled wrapper owns this physical connection; a null one is rejected before it can
		// be wrapped.
		Connection conn = this.getConnection(user, pwd);
		if (conn == null) {
			throw JdbcExceptions.error("Invalid physical connection.");
		}
		else {
			return new GoogleAdsManagerPooledConnection(conn);
		}
	}
}
