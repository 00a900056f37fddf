/*
 * Runs INSERT, UPDATE and DELETE through JDBC against the Ad Manager stub, reading each change
 * back with SELECT. All three helpers bind parameters from index 1. update returns the
 * affected-row count. row returns the first row as text and fails if there is none. insert expects
 * exactly one affected row and returns the Id from getGeneratedKeys. The service assigns the Ids
 * of created records, and the tests check that seed user 5001 stays active.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the driver against the Ad Manager stand-in (stubs/). */
class WritesTest {
  /**
   * The token is in the URL, so every connection here is authenticated.
   */
  static final String URL = "jdbc:googleadsmanager:NetworkCode=123456;Version=v202411;OAuthAccessToken=test-token";

  @BeforeAll
  static void stub() throws Exception {
    stubs.AdManagerStub.start();
  }

  static int update(Connection c, String sql, Object... params) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      // Returns the affected-row count the driver reports.
      return ps.executeUpdate();
    }
  }

  /** The first row of the query, as text. */
  static String[] row(Connection c, String sql, Object... params) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next(), "no row for " + sql);
        // Sized from the result's metadata, so any column list works.
        String[] r = new String[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < r.length; i++) r[i] = rs.getString(i + 1);
        return r;
      }
    }
  }

  /** Inserts and returns the created row's Id (from getGeneratedKeys). */
  static long insert(Connection c, String sql, Object... params) throws SQLException {
    try (PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
      assertEquals(1, ps.executeUpdate());
      try (ResultSet keys = ps.getGeneratedKeys()) {
        assertTrue(keys.next());
        // The generated-keys result has a column named Id.
        return keys.getLong("Id");
      }
    }
  }

  @Test
  void insertThenSelectIt() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      // Types is written and read back as comma-separated enum names. IsActive is not set and
      // reads true.
      long id = insert(c, "INSERT INTO Labels (Name, Description, Types) VALUES (?, ?, ?)", "W-label", "d",
          "COMPETITIVE_EXCLUSION,AD_EXCLUSION");
      String[] r = row(c, "SELECT Name, Description, Types, IsActive FROM Labels WHERE Id = ?", id);
      assertArrayEquals(new String[] {"W-label", "d", "COMPETITIVE_EXCLUSION,AD_EXCLUSION", "true"}, r);
    }
  }

  @Test
  void updateThenSelectIt() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      // A value holding the word "results" (the name of the fetched records) is posted back as it is.
      long id = insert(c, "INSERT INTO Labels (Name, Description, Types) VALUES (?, ?, ?)", "W-update results", "d", "AD_EXCLUSION");
      // Types is replaced as a whole list, and the affected count is 1.
      assertEquals(1, update(c, "UPDATE Labels SET Description = ?, Types = ? WHERE Id = ?", "e", "CREATIVE_WRAPPER,AD_EXCLUSION", id));
      assertArrayEquals(new String[] {"W-update results", "e", "CREATIVE_WRAPPER,AD_EXCLUSION", "true"},
          row(c, "SELECT Name, Description, Types, IsActive FROM Labels WHERE Id = ?", id));
    }
  }

  @Test
  void deleteDeactivatesTheUser() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      // The time zone set here must still read back after the delete.
      long id = insert(c, "INSERT INTO Users (Name, Email, RoleId, OrdersUiLocalTimeZoneId) VALUES (?, ?, ?, ?)", "W-user",
          "w@example.com", -3, "Europe/Paris");
      // A DELETE on Users keeps the record. It reads back with IsActive false and its other values
      // unchanged.
      assertEquals(1, update(c, "DELETE FROM Users WHERE Id = ?", id));
      assertArrayEquals(new String[] {"false", "Europe/Paris"},
          row(c, "SELECT IsActive, OrdersUiLocalTimeZoneId FROM Users WHERE Id = ?", id));
      // Seed user 5001 stays active, so the delete touched only the new Id.
      assertEquals("true", row(c, "SELECT IsActive FROM Users WHERE Id = 5001")[0]);
    }
  }

  @Test
  void writeRules() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      // The message lists the missing required columns in lower case, here name and type.
      SQLException e = assertThrows(SQLException.class, () -> update(c, "INSERT INTO Companies (Email) VALUES ('a@b.c')"));
      assertTrue(e.getMessage().contains("required") && e.getMessage().contains("name, type"), e.getMessage());
      // Id is readonly and cannot be set.
      e = assertThrows(SQLException.class, () -> update(c, "UPDATE Companies SET Id = 5 WHERE Id = 1"));
      assertTrue(e.getMessage().contains("readonly column Id"), e.getMessage());
      // Some columns refuse updates with a message that names the column.
      e = assertThrows(SQLException.class, () -> update(c, "UPDATE CustomTargetingValues SET Name = 'x' WHERE Id = 8101"));
      assertTrue(e.getMessage().contains("Name can not be updated"), e.getMessage());
      // A WHERE the service cannot take whole would change every record fetched.
      assertThrows(SQLException.class, () -> update(c, "UPDATE Labels SET Description = 'z' WHERE ATAN(Id) < 0"));
      // DELETE follows the same rule as UPDATE for a WHERE the service cannot take whole.
      assertThrows(SQLException.class, () -> update(c, "DELETE FROM Users WHERE ATAN(Id) < 0"));
      // A table with no DELETE operation gives this exact message.
      e = assertThrows(SQLException.class, () -> update(c, "DELETE FROM Orders WHERE Id = 6003"));
      assertEquals("The DELETE operation is not supported by Orders.", e.getMessage());
      // After all the failed writes, user 5001 is still active.
      assertEquals("true", row(c, "SELECT IsActive FROM Users WHERE Id = 5001")[0]);
    }
  }

  @Test
  void datesAreWrittenAsDateTimeParts() throws Exception {
    // LineItemId 6102 with this CreativeId identifies the association, so the id varies with
    // System.nanoTime from run to run.
    long creative = 100000 + System.nanoTime() % 100000;
    String sql = "SELECT StartDateTime FROM LineItemCreativeAssociations WHERE LineItemId = 6102 AND CreativeId = ?";
    // The same prepared SELECT is reused after each write.
    try (Connection c = DriverManager.getConnection(URL); PreparedStatement ps = c.prepareStatement(sql)) {
      ps.setLong(1, creative);
      // The string has no zone. It reads back as that wall time in America/New_York, as at
      // computes.
      update(c, "INSERT INTO LineItemCreativeAssociations (LineItemId, CreativeId, StartDateTime) VALUES (?, ?, ?)", 6102, creative,
          "2024-07-01 10:20:30");
      assertEquals(at(2024, 7, 1, 10, 20, 30), startOf(ps));
      // The UPDATE finds the association by both LineItemId and CreativeId.
      update(c, "UPDATE LineItemCreativeAssociations SET StartDateTime = ? WHERE LineItemId = 6102 AND CreativeId = ?",
          "2024-08-02 11:00:00", creative);
      assertEquals(at(2024, 8, 2, 11, 0, 0), startOf(ps));
    }
  }

  /** The instant of the date-time in the stand-in network's zone. */
  static java.time.Instant at(int y, int mo, int d, int h, int mi, int s) {
    // The zone fixes the offset, so 2024-07-01 10:20:30 falls in daylight time and becomes
    // 14:20:30 UTC.
    return java.time.ZonedDateTime.of(y, mo, d, h, mi, s, 0, java.time.ZoneId.of("America/New_York")).toInstant();
  }

  static java.time.Instant startOf(PreparedStatement ps) throws SQLException {
    try (ResultSet rs = ps.executeQuery()) {
      assertTrue(rs.next());
      // Comparing Instants keeps the JVM's default time zone out of the check.
      return rs.getTimestamp(1).toInstant();
    }
  }
}
