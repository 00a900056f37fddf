package TelraRia;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one connection: the connection properties by case-insensitive name, the schema
 * definition handed in by the caller and the connection's log.
 */
public class ConnectionConfig {
  private final String url;
  /**
   * Keys are case-insensitive, so "Timeout" and "timeout" are one property and the last put wins.
   */
  private final Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private final EventLog logger = new EventLog();
  private SchemaDefinition schemaDefinition;

  public ConnectionConfig(String url, Properties props) {
    this.url = url;
    if (props != null) {
      // Only entries whose key and value are both Strings are copied, defaults included. Other
      // entries are dropped.
      for (String name : props.stringPropertyNames()) properties.put(name, props.getProperty(name));
    }
  }

  public String getURL() {
    return url;
  }

  /** The property as text, or null when it is not set. */
  public String get(String name) {
    Object v = properties.get(name);
    return v == null ? null : v.toString();
  }

  public void setProperty(String name, Object value) {
    // Setting null removes the property, so get returns null for it afterwards.
    if (value == null) properties.remove(name);
    else properties.put(name, value);
  }

  public int getInt(String name, int dflt) {
    try {
      // Text that is not a number also yields the default.
      return StringUtil.toInt(get(name), dflt);
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  public String getCatalogName() {
    return "Acme";
  }

  public String getSchemaName() {
    return "GoogleAdsManager";
  }

  public EventLog getLogger() {
    return logger;
  }

  public SchemaDefinition getSchemaDefinition() {
    return schemaDefinition;
  }

  public void setSchemaDefinition(SchemaDefinition schemaDefinition) {
    this.schemaDefinition = schemaDefinition;
  }

  /** Connections with equal properties share one pool key. */
  public String getPoolKey() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> e : properties.entrySet()) {
      // Entries come in case-insensitive sorted order, so equal properties always give the same
      // key, e.g. "a=1;b=2;".
      sb.append(e.getKey().toLowerCase()).append('=').append(e.getValue()).append(';');
    }
    return sb.toString();
  }

  /** Tests the connection through the sys_connect table. */
  public void validate() throws Exception {
    SqlEngine.execute(this, "SELECT * FROM sys_connect", new Object[0]);
  }

  /**
   * Refuses an operation the JVM's security manager does not grant: the permission is the
   * RuntimePermission "googleadsmanager.<name>" (for example createschema, diskio).
   */
  @SuppressWarnings("removal")
  public void checkPermission(String name, String operation) throws ApiException {
    SecurityManager sm = System.getSecurityManager();
    // With no security manager installed, every operation is allowed.
    if (sm == null) return;
    try {
      // For the name diskio, the permission checked is googleadsmanager.diskio.
      sm.checkPermission(new RuntimePermission("googleadsmanager." + name));
    } catch (SecurityException e) {
      throw ApiExceptions.create("{0} needs the permission {1}: {2}", operation, name, e.getMessage());
    }
  }
}
