/*
 * Implements the JDBC Driver for URLs that begin jdbc:googleadsmanager: in any letter case, and
 * registers one instance with DriverManager when the class loads. connect lays the URL's
 * Name=Value pairs over the given Properties and builds a ConnectionConfig from them. When the
 * settings carry no RTK, it adds the runtime key stored by setRTK. It then opens a
 * GoogleAdsManagerConnection, and a non-empty kerberosspn runs the Kerberos login against that
 * connection before it is returned. getPropertyInfo reports three properties and marks the first
 * two as required.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.ConnectionConfig;
import TelraRia.JdbcExceptions;
import TelraRia.KerberosLogin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for URLs jdbc:googleadsmanager:Name=Value;Name=Value;... A value may be quoted
 * with ' or " to hold ; characters. The URL's properties override the Properties given.
 */
public class GoogleAdsManagerDriver implements Driver {
  public static final String URL_PREFIX = "jdbc:googleadsmanager:";
  /**
   * Volatile, so a key set by setRTK on one thread is seen by connect on another; while it is
   * null, connections get no RTK from here.
   */
  private static volatile String runtimeKey;

  static {
    try {
      DriverManager.registerDriver(new GoogleAdsManagerDriver());
    } catch (SQLException e) {
      // A failed registration makes the class fail to load, so DriverManager is never left without
      // this driver while the class appears usable.
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Keeps the runtime key; connections opened later carry it as their RTK property. */
  public static void setRTK(String key) {
    runtimeKey = key;
  }

  @Override
  public boolean acceptsURL(String url) {
    // regionMatches with ignoreCase true accepts the prefix in any letter case, and a null URL
    // gives false instead of throwing.
    return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
  }

  /** The Properties with the URL's Name=Value pairs laid over them. */
  static Properties parse(String url, Properties info) throws SQLException {
    Properties props = new Properties();
    if (info != null) for (Map.Entry<Object, Object> e : info.entrySet()) props.put(e.getKey(), e.getValue());
    // The loop reads the tail one property at a time. Example: "A=1;;B = 'x;y' ;C=2" gives A=1,
    // skips the empty piece, and gives B=x;y, because the quotes hold the ; and the text after the
    // closing quote up to the next ; is dropped. It then gives C=2, and since no ; follows, the
    // loop ends.
    String tail = url.substring(URL_PREFIX.length());
    int i = 0;
    while (i < tail.length()) {
      int eq = tail.indexOf('=', i);
      int semi = tail.indexOf(';', i);
      // When no = comes before the next ; (or there is none), the piece must be blank. Empty
      // pieces from ";;" or a trailing ";" pass, while "Flag;" fails with SQLState 08001.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        if (semi < 0) semi = tail.length();
        if (!tail.substring(i, semi).trim().isEmpty()) throw new SQLException("Invalid connection property: " + tail.substring(i, semi).trim(), "08001");
        i = semi + 1;
        continue;
      }
      String name = tail.substring(i, eq).trim();
      int j = eq + 1;
      while (j < tail.length() && tail.charAt(j) == ' ') j++;
      String value;
      // A value quoted with ' or " runs to the next matching quote and is kept untrimmed; an
      // unquoted value runs to the next ; and is trimmed.
      if (j < tail.length() && (tail.charAt(j) == '"' || tail.charAt(j) == '\'')) {
        int end = tail.indexOf(tail.charAt(j), j + 1);
        if (end < 0) throw new SQLException("Unterminated quote in the value of " + name + ".", "08001");
        value = tail.substring(j + 1, end);
        semi = tail.indexOf(';', end);
      } else {
        semi = tail.indexOf(';', j);
        value = tail.substring(j, semi < 0 ? tail.length() : semi).trim();
      }
      // setProperty replaces an entry of the same name from info, and a name given twice in the
      // URL keeps its last value.
      props.setProperty(name, value);
      i = semi < 0 ? tail.length() : semi + 1;
    }
    return props;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a URL that is not this driver's lets DriverManager try the next
    // registered driver.
    if (!acceptsURL(url)) return null;
    Properties props = parse(url, info);
    ConnectionConfig settings = new ConnectionConfig(url, props);
    // An RTK given in the URL or in the Properties wins over the one from setRTK.
    if (runtimeKey != null && settings.get("RTK") == null) settings.setProperty("RTK", runtimeKey);
    GoogleAdsManagerConnection conn = new GoogleAdsManagerConnection(settings);
    // A kerberosspn asks for a Kerberos (SPNEGO) token as the connection opens; run() keeps it as kerberostoken.
    String spn = settings.get("kerberosspn");
    if (spn != null && !spn.isEmpty()) {
      try {
        KerberosLogin.run(settings, conn);
      } catch (Exception e) {
        // Any failure of the Kerberos login reaches the caller as the SQLException that
        // JdbcExceptions.wrap makes.
        throw JdbcExceptions.wrap(e);
      }
    }
    return conn;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    Properties props = acceptsURL(url) ? parse(url, info) : new Properties();
    String[] names = {"NetworkCode", "Version", "OAuthAccessToken"};
    DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      result[i] = new DriverPropertyInfo(names[i], props.getProperty(names[i]));
      // Only NetworkCode and Version are marked required. Values come from the URL and info, and
      // all are null for a URL this driver does not accept.
      result[i].required = i < 2;
    }
    return result;
  }

  @Override
  public int getMajorVersion() {
    return 26;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() {
    // The logger has the same name as the driver's package, so handlers added to that logger by
    // name receive its records.
    return Logger.getLogger("cdata.jdbc.googleadsmanager");
  }
}
