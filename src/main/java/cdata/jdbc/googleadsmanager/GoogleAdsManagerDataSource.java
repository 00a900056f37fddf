package cdata.jdbc.googleadsmanager;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * The GoogleAdsManagerDataSource is an implementation of a standard DataSource and can be used to define GoogleAdsManager Connections in 
 * a manner that is managed by JNDI.
 */
public class GoogleAdsManagerDataSource implements Referenceable, DataSource {
	private static final String objectFactoryName = GoogleAdsManagerDataSourceObjectFactory.class.getName();

	public static final String REF_NAME_CLASS = "class";
	public static final String REF_NAME_URL = "_url";
	public static final String PROPERTY_NAME_USER = "user" ;
	public static final String PROPERTY_NAME_PWD = "password" ;

	private String url;

	private PrintWriter logWriter;

	/**
	 * Create a new GoogleAdsManagerDataSource
	 */
	public GoogleAdsManagerDataSource() {
		this(null);
	}

	/**
	 * Create a new GoogleAdsManagerDataSource using the specified GoogleAdsManager Connection url.
	 * @param url The GoogleAdsManager JDBC Connection url
	 */
	public GoogleAdsManagerDataSource(String url) {
		this.url = url;
	}

	/**
	 * Create a new connection from the connection url.
	 * 
	 * @return A new connection.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(null, null);
	}

	/**
	 * Create a new connection from the connection url; the username and password are not used.
	 * 
	 * @param user The username, not used
	 * @param pwd The password, not used
	 * @return A new connection.
	 */
	@Override
	public Connection getConnection(String user, String pwd) throws SQLException {
		Properties parms = new Properties();
		
		GoogleAdsManagerDriver d = new GoogleAdsManagerDriver();
		return d.connect(url, parms);
	}
	
	/**
	 * Sets RTK
	 */
	public void setRTK(String key) {
		GoogleAdsManagerDriver.setRTK(key);
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	/**
	 * Does not currently affect this GoogleAdsManagerDataSource.
	 */
	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
	}

	/**
	 * Does not currently affect this GoogleAdsManagerDataSource.
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Succeeds only for this class and its supertypes or interfaces; anything else throws.
		if (iface.isAssignableFrom(getClass())) {
			return iface.cast(this);
		}
		else {
			throw new SQLException("Cannot unwrap to " + iface.getName());
		}
	}
	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * @hidden
	 */
	@Override
	public Reference getReference() {
		// Stores the class name and url so the object factory can rebuild the same kind of data
		// source. Only the url is kept; a log writer set here is not.
		Reference ref = new Reference(getClass().getName(), objectFactoryName, null);
		ref.add(new StringRefAddr(REF_NAME_CLASS, getClass().getName()));
		ref.add(new StringRefAddr(REF_NAME_URL, this.url));

		return ref;
	}

	/**
	 * Gets the connection url.
	 * 
	 * @return The connection url.
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * Sets the connection url.
	 * 
	 * @param url The connection url.
	 */
	public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * Gets the connection url.
	 * 
	 * @return The connection url.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * Sets the connection url.
	 * 
	 * @param url The connection url.
	 */
	public void setURL(String url) {
		this.url = url;
	}


}
