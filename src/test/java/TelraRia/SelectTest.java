/*
 * Runs SELECT through JDBC against the Ad Manager stub that stubs.AdManagerStub starts once before
 * all tests. The assertions check which parts of a query the service can take and which the driver
 * must finish. Each test opens its own connection from URL plus TOKEN. The helper column prepares
 * the SQL, binds the parameters by position and collects the first column of every row as text.
 * Every expected list comes from the stub's seed data, so the results depend on rows that were
 * added earlier.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.googleadsmanager.GoogleAdsManagerConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SELECT on the catalog's tables against the Ad Manager stand-in (PageSize 2: the six seed companies, ids below
 * 2000, take three pages; other tests may add companies).
 */
class SelectTest {
  /**
   * The driver's settings follow the prefix as semicolon-separated pairs. PageSize=2 means a query
   * over the seed companies spans several pages, so paging has to combine correctly with LIMIT and
   * OFFSET.
   */
  static final String URL = "jdbc:googleadsmanager:NetworkCode=123456;Version=v202411;PageSize=2";
  /**
   * Appended to URL for authenticated connections. faultsAndMissingTokenAreSqlExceptions connects
   * with URL alone to provoke the authentication fault.
   */
  static final String TOKEN = ";OAuthAccessToken=test-token";
  /** Acme's lastModifiedDateTime in the seed: 2024-03-05T13:04:09 America/New_York. */
  static final Timestamp ACME_MODIFIED = Timestamp.from(ZonedDateTime.parse("2024-03-05T13:04:09-05:00[America/New_York]").toInstant());

  @BeforeAll
  static void standIn() throws Exception {
    // WritesTest calls the same start in its own @BeforeAll.
    stubs.AdManagerStub.start();
  }

  /** The values of the first column, as text. */
  static List<String> column(Connection c, String sql, Object... params) throws SQLException {
    PreparedStatement p = c.prepareStatement(sql);
    // JDBC parameter indexes start at 1, hence i + 1. setObject lets ints, Strings and Timestamps
    // keep their own types.
    for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
    List<String> out = new ArrayList<String>();
    // getString turns every value into text, so numeric Ids compare as strings such as "1001".
    for (ResultSet r = p.executeQuery(); r.next();) out.add(r.getString(1));
    return out;
  }

  @Test
  void selectPushesWhereOrderAndPagesAndFiltersTheRest() throws Exception {
    try (Connection c = DriverManager.getConnection(URL + TOKEN)) {
      // Among advertisers with Id below 2000, the names sorted descending start with Stark
      // Industries and then Initech, and LIMIT 2 stops there.
      assertEquals(List.of("Stark Industries", "Initech"),
          column(c, "SELECT Name FROM Companies WHERE Type = ? AND Id < 2000 ORDER BY Name DESC LIMIT 2", "ADVERTISER"));
      // With no ORDER BY, the rows come in the service's Id order. The six Ids span three pages of
      // two, so this checks that fetching continues to the last page.
      assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1006"), column(c, "SELECT Id FROM Companies WHERE Id < 2000"));
      // Sorted descending, the list starts 1006, 1005, 1004, 1003. OFFSET 1 skips 1006 and LIMIT 3
      // keeps the next three.
      assertEquals(List.of("1005", "1004", "1003"), column(c, "SELECT Id FROM Companies WHERE Id < 2000 ORDER BY Id DESC LIMIT 3 OFFSET 1"));
      // LIMIT 0 gives an empty result rather than an error.
      assertEquals(List.of(), column(c, "SELECT Id FROM Companies LIMIT 0"));
      // INSTR is evaluated in the driver, so OFFSET and LIMIT are too.
      assertEquals(List.of("1004", "1006"),
          column(c, "SELECT Id FROM Companies WHERE INSTR(Name, 'o') > 0 AND Id > ? ORDER BY Id LIMIT 2 OFFSET 1", 1001));
      // The bound int 5002 is matched against Users.Id.
      assertEquals(List.of("Bob Trafficker"), column(c, "SELECT Name FROM Users WHERE Id = ?", 5002));
      // There is no ORDER BY, so the expected order is the order in which the stub returns the
      // roles.
      assertEquals(List.of("Administrator", "Trafficker", "Salesperson"), column(c, "SELECT Name FROM Roles"));
    }
  }

  @Test
  void conditionsTheServiceCannotTakeWholeKeepTheirMeaning() throws Exception {
    try (Connection c = DriverManager.getConnection(URL + TOKEN)) {
      // The right side of the OR needs a function, so the OR cannot be split. The rows are those
      // that match either side.
      assertEquals(List.of("1001", "1003"), column(c, "SELECT Id FROM Companies WHERE Name = 'Initech' OR ATAN(Id) < 1.56979832"));
      // NOT over the OR must negate both parts. Id 1001 and Initech's Id drop out, which leaves
      // the other four seed companies.
      assertEquals(List.of("1002", "1004", "1005", "1006"),
          column(c, "SELECT Id FROM Companies WHERE NOT (Id = 1001 OR Name = 'Initech') AND Id < 2000"));
      // The two NOTs cancel, leaving Id = 1001.
      assertEquals(List.of("1001"), column(c, "SELECT Id FROM Companies WHERE NOT NOT Id = 1001"));
      // ORDER BY may name the alias n of a selected column.
      assertEquals(List.of("Umbrella Network", "Stark Industries"),
          column(c, "SELECT Name AS n FROM Companies WHERE Id < 2000 ORDER BY n DESC LIMIT 2"));
      // A Timestamp parameter matches the seed date-time to the second.
      assertEquals(List.of("Acme Corp"), column(c, "SELECT Name FROM Companies WHERE LastModifiedDateTime = ?", ACME_MODIFIED));
      // The bound value is one second before Acme's time. NOT (<= t) keeps the companies modified
      // after it, which here are 1001 and 1005.
      assertEquals(List.of("1001", "1005"), column(c,
          "SELECT Id FROM Companies WHERE NOT (LastModifiedDateTime <= ?) AND Id < 2000", new Timestamp(ACME_MODIFIED.getTime() - 1000)));
      // The service has no custom-field columns: the driver orders by them (nulls first).
      assertEquals(List.of("6102", "6101"), column(c, "SELECT Id FROM LineItems WHERE Id IN (6101, 6102) ORDER BY Budget_Score"));
    }
  }

  @Test
  void datesFromTheirPartsArraysJoinedAggregatesAsXml() throws Exception {
    try (Connection c = DriverManager.getConnection(URL + TOKEN)) {
      // A plain Statement with no parameters. The three columns are a date-time, a repeated
      // element and a nested element group.
      ResultSet r = c.createStatement().executeQuery(
          "SELECT LastModifiedDateTime, AppliedTeamIds, Settings FROM Companies WHERE Id = 1001");
      assertTrue(r.next());
      // The date-time arrives as a Timestamp whose instant equals ACME_MODIFIED.
      assertEquals(ACME_MODIFIED, r.getTimestamp(1));
      // The repeated team ids are joined with commas into one string.
      assertEquals("11,12", r.getString(2));
      // Settings comes back as XML text. The second argument prints the whole text if the check
      // fails.
      assertTrue(r.getString(3).contains("<advertiserDiscount>0</advertiserDiscount>"), r.getString(3));
    }
  }

  @Test
  void faultsAndMissingTokenAreSqlExceptions() throws Exception {
    try (Connection c = DriverManager.getConnection(URL + TOKEN)) {
      // testConnection is not part of the JDBC interface, so it is reached through unwrap. With a
      // token it returns without throwing.
      c.unwrap(GoogleAdsManagerConnection.class).testConnection();
      SQLException unknown = assertThrows(SQLException.class, () -> column(c, "SELECT Nope FROM Companies WHERE Id = 1"));
      // The message names the column and the table as they are written in the query.
      assertEquals("Column 'Nope' is not a column of Companies.", unknown.getMessage());
      // sys_connect returns one row whose first column reads true.
      assertEquals(List.of("true"), column(c, "SELECT * FROM sys_connect"));
    }
    // Same settings without OAuthAccessToken. The stub's authentication fault reaches the caller
    // as an SQLException that carries the fault text.
    try (Connection c = DriverManager.getConnection(URL)) {
      SQLException e = assertThrows(SQLException.class, () -> column(c, "SELECT * FROM Companies"));
      assertTrue(e.getMessage().contains("AuthenticationError.AUTHENTICATION_FAILED"), e.getMessage());
      // Without a token, sys_connect fails as well, and testConnection throws.
      assertThrows(SQLException.class, () -> column(c, "SELECT * FROM sys_connect"));
      assertThrows(Exception.class, () -> c.unwrap(GoogleAdsManagerConnection.class).testConnection());
    }
    // Network code 999 replaces 123456, so the fault names NETWORK_NOT_FOUND.
    try (Connection c = DriverManager.getConnection(URL.replace("123456", "999") + TOKEN)) {
      SQLException e = assertThrows(SQLException.class, () -> column(c, "SELECT Name FROM Users"));
      assertTrue(e.getMessage().contains("NETWORK_NOT_FOUND"), e.getMessage());
    }
  }
}
