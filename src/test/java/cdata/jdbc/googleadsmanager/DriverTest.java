/*
 * Exercises the Google Ad Manager JDBC driver's entry points. It opens connections through
 * DriverManager and both data sources, and checks how URL pairs merge with given Properties. It
 * rebuilds a pool data source from its JNDI Reference and follows a pooled connection through
 * close events and pool clearing. Each connection is opened from the same URL prefix; a foreign
 * prefix must get no connection.
 */
package cdata.jdbc.googleadsmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

import TelraRia.ConnectionConfig;
import TelraRia.JdbcExceptions;

class DriverTest {
  /**
   * NetworkCode selects the network and Version the API version; other pairs can be appended after
   * a further ';'.
   */
  private static final String URL = "jdbc:googleadsmanager:NetworkCode=123;Version=v202411";

  /** A URL opens a connection whose metadata names the driver; other prefixes get none. */
  @Test
  void connectsThroughDriverManager() throws Exception {
    try (Connection conn = DriverManager.getConnection(URL)) {
      assertFalse(conn.isClosed());
      assertEquals("Acme JDBC Driver for Google Ad Manager 2026", conn.getMetaData().getDriverName());
      assertEquals(URL, conn.getMetaData().getURL());
      // The URL spells NetworkCode, yet the test looks it up as networkcode, so the settings are
      // expected to find keys regardless of case.
      ConnectionConfig settings = JdbcExceptions.unwrap(conn).getSettings();
      assertEquals("123", settings.get("networkcode"));
      conn.close();
      assertTrue(conn.isClosed());
    }
    // connect returns null rather than throwing for a URL it does not accept. DriverManager turns
    // the case where no driver accepts a URL into the SQLException checked next.
    assertNull(new GoogleAdsManagerDriver().connect("jdbc:other:NetworkCode=123", new Properties()));
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:NetworkCode=123"));
  }

  /** URL pairs: quoted values keep ';', and the URL wins over the Properties given. */
  @Test
  void urlPropertiesOverrideGivenProperties() throws Exception {
    Properties info = new Properties();
    info.setProperty("Version", "v1");
    info.setProperty("PageSize", "50");
    // Version is in both the URL and info, and the URL's v202411 wins. PageSize comes only from
    // info and survives as 50, and the quotes around 'a;b' stop the ';' from splitting the pair.
    Properties p = GoogleAdsManagerDriver.parse("jdbc:googleadsmanager:Version=v202411; OAuthAccessToken='a;b';", info);
    assertEquals("v202411", p.getProperty("Version"));
    assertEquals("a;b", p.getProperty("OAuthAccessToken"));
    assertEquals("50", p.getProperty("PageSize"));
    // A quote that is never closed is refused rather than read to the end of the URL.
    assertThrows(SQLException.class, () -> GoogleAdsManagerDriver.parse("jdbc:googleadsmanager:Version='v1", info));
  }

  /** Data sources, pooled connections with their listener, the JNDI round trip and clearPool. */
  @Test
  void dataSourcesAndPools() throws Exception {
    try (Connection c = new GoogleAdsManagerDataSource(URL).getConnection()) {
      assertFalse(c.isClosed());
    }
    GoogleAdsManagerConnectionPoolDataSource ds = new GoogleAdsManagerConnectionPoolDataSource(URL + ";PageSize=7");
    Reference ref = ds.getReference();
    // Name, context and environment are all null, so the factory has only the Reference to rebuild
    // from.
    Object rebuilt = new GoogleAdsManagerDataSourceObjectFactory().getObjectInstance(ref, null, null, null);
    assertEquals(GoogleAdsManagerConnectionPoolDataSource.class, rebuilt.getClass());
    assertEquals(ds.getURL(), ((GoogleAdsManagerConnectionPoolDataSource) rebuilt).getURL());

    PooledConnection pc = ((GoogleAdsManagerConnectionPoolDataSource) rebuilt).getPooledConnection();
    List<ConnectionEvent> closed = new ArrayList<>();
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) { closed.add(e); }
      public void connectionErrorOccurred(ConnectionEvent e) { fail("no error expected"); }
    });
    // The PageSize=7 pair added to the URL reaches the connection built through the rebuilt data
    // source, as the next line checks.
    Connection logical = pc.getConnection();
    assertEquals("7", JdbcExceptions.unwrap(logical).getSettings().get("PageSize"));
    // Closing the logical connection fires connectionClosed exactly once, with the pooled
    // connection as the event's source. Any connectionErrorOccurred call fails the test.
    logical.close();
    assertTrue(logical.isClosed());
    assertEquals(1, closed.size());
    assertSame(pc, closed.get(0).getSource());
    // A pooled connection whose logical connection was closed can still hand out a new one.
    Connection again = pc.getConnection();
    assertFalse(again.isClosed());

    // clearPool closes the connection it is given, and the pooled connection behind it refuses any
    // further getConnection.
    GoogleAdsManagerConnection.clearPool(again);
    assertTrue(again.isClosed());
    assertThrows(SQLException.class, pc::getConnection);

    // This pooled connection comes from ds, not from the rebuilt instance, so clearAllPools is
    // expected to reach pools of every data source.
    PooledConnection other = ds.getPooledConnection();
    GoogleAdsManagerConnection.clearAllPools();
    assertThrows(SQLException.class, other::getConnection);
  }
}
