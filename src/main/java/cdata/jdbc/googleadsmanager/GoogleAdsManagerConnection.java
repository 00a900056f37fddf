/*
 * JDBC connection backed by a ConnectionHandle built from the given settings, with setters that
 * update those settings. run() lets the connection act as a privileged action that obtains a
 * GSS-API Kerberos token for the configured service name and stores it as the kerberostoken
 * setting. Static helpers register functions with the registry and clear connection pools, turning
 * any failure into an SQLException.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.AbstractConnection;
import TelraRia.ConnectionHandle;
import TelraRia.ConnectionImpl;
import TelraRia.ConnectionConfig;
import TelraRia.ConnectionPoolManager;
import TelraRia.ErrorMapper;
import TelraRia.FunctionDefinition;
import TelraRia.FunctionRegistry;
import TelraRia.JdbcExceptions;
import TelraRia.LogCategory;
import TelraRia.ObjectSchemaDefinition;
import TelraRia.ScopeGuard;
import TelraRia.SchemaDefinitionWrapper;
import TelraRia.StringUtil;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GoogleAdsManagerConnection extends AbstractConnection implements PrivilegedExceptionAction<Boolean>, Connection {
  private ConnectionConfig settings;

  public GoogleAdsManagerConnection(ConnectionConfig settings) {
    super(new ConnectionHandle(settings));
    this.settings = settings;
  }
  
  /**
   * Validation runs inside a ScopeGuard that closes whether validate returns or throws, and its
   * failures reach the caller.
   */
  public void testConnection() throws Exception {
    try (ScopeGuard ignored = ScopeGuard.open()) {
      this.settings.validate();
    } 
  }
  
  /**
   * A call with a bare null picks this overload, since ISchemaDefinition is more specific than
   * Object; null clears the definition.
   */
  public void setSchemaDefinition(ISchemaDefinition schemaDefinition) {
    if (schemaDefinition == null) {
      this.settings.setSchemaDefinition(null); 
      return ;
    }
    this.settings.setSchemaDefinition(new SchemaDefinitionWrapper(schemaDefinition));
  }
  
  @Override
  public Boolean run() throws Exception {
    try (ScopeGuard ignored = ScopeGuard.open()) {
      ConnectionConfig conn = getImpl().getSettings();
      try {
        // The service name becomes HTTP@ followed by the kerberosspn setting, with an empty string
        // given as the default.
        String kerberosSpn = StringUtil.valueOrDefault(conn.get("kerberosspn"), "");
        GSSManager manager = GSSManager.getInstance();
        GSSName serviceGSSName = manager.createName("HTTP@" + kerberosSpn, GSSName.NT_HOSTBASED_SERVICE,
            new Oid("1.3.6.1.5.5.2"));
        GSSContext context = manager.createContext(serviceGSSName, new Oid("1.3.6.1.5.5.2"), null,
            GSSContext.DEFAULT_LIFETIME);
        // These requests must be made before initSecContext, which builds the first token from an
        // empty input token.
        context.requestMutualAuth(true);
        context.requestConf(true);
        context.requestInteg(true);
        context.requestReplayDet(true);
        context.requestSequenceDet(true);
        byte gssToken[] = context.initSecContext(new byte[0], 0, 0);
        String encGssToken = StringUtil.encode(gssToken);
        conn.setProperty("kerberostoken", encGssToken);
        if (conn.getLogger() != null)
          conn.getLogger().log(3, LogCategory.AUTH,
              "Successfully obtained Kerberos Token. KerberosSPN={0}", kerberosSpn);
      } catch(Exception ex) {
        // Failures are logged when a logger exists and then rethrown, so the caller of run sees
        // the original exception.
        if (conn.getLogger() != null)
          conn.getLogger().logError(3, LogCategory.AUTH, ex);
        throw ex;
      }
      return true;
    } 
  }

  public void setConnectionProperty(String propertyName, Object value) {
    getImpl().getSettings().setProperty(propertyName, value);
  }

  public void setSchemaDefinition(Object schemaDefinition) {
    ConnectionImpl conn = getImpl();
    if (schemaDefinition == null) {
      conn.getSettings().setSchemaDefinition(null);
    } else {
      conn.getSettings().setSchemaDefinition(new ObjectSchemaDefinition(schemaDefinition));
    }
  }

  public static void registerFunction(FunctionDefinition function) throws SQLException {
    try {
      FunctionRegistry.register(function);
    } catch (Exception ex) {
      throw JdbcExceptions.create(ErrorMapper.map(ex));
    }
  }
  
  public static void clearPool(ConnectionImpl connection) throws SQLException {
    try {
      // A null connection or null settings makes this a no-op; otherwise only the pool under the
      // settings' pool key is cleared.
      if (connection != null && connection.getSettings() != null) {
        ConnectionPoolManager.getInstance().clear(connection
              .getSettings().getPoolKey());
      }
    } catch (Exception ex) {
      throw JdbcExceptions.wrap(ex);
    } 
  }
  
  public static void clearPool(Connection con) throws SQLException {
    // Unwraps to the driver's own connection; unwrap fails for any other class.
    clearPool(JdbcExceptions.unwrap(con));
  }
  
  public static void clearAllPools() throws SQLException {
    try {
      // Clears every pool rather than one, and wraps any failure as an SQLException.
      ConnectionPoolManager.getInstance().clearAll();
    } catch (Exception ex) {
      throw JdbcExceptions.wrap(ex);
    } 
  }
}
