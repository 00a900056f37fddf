/*
 * Runs report and catalog queries against the AdManagerStub server. A delivery report is read over
 * several pages, and its impressions are checked against a formula. Other tests cover custom field
 * values shown as Orders columns, saved queries listed in sys_tables and run as tables, and the
 * rule that a report needs at least one dimension and one metric. The last test has
 * CreateReportSchema write the same schema to a file and to a stream.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reports, the entity tables with custom fields, saved-query tables and CreateReportSchema, against the stand-in. */
class ReportsTest {
  /**
   * The token in the URL lets every connection run queries without an OAuth step.
   */
  static final String URL = "jdbc:googleadsmanager:NetworkCode=123456;OAuthAccessToken=test-token;Version=v202411";

  @BeforeAll
  static void standIn() throws Exception {
    stubs.AdManagerStub.start();
  }

  /** Column 2 by column 1 of every row. */
  static Map<String, String> rows(Statement s, String sql) throws SQLException {
    // If column 1 repeats, a later row overwrites the earlier value.
    Map<String, String> m = new HashMap<String, String>();
    try (ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) m.put(rs.getString(1), rs.getString(2));
    }
    return m;
  }

  @Test
  void deliveryReportForACustomRangeAndARangeType() throws Exception {
    // Two rows a page: the download is read on through rows@next.
    try (Connection c = DriverManager.getConnection(URL + ";PageSize=2"); Statement s = c.createStatement()) {
      // rows keeps only the first two columns; OrderId and AdServerClicks are only asked for in
      // the report.
      Map<String, String> imps = rows(s, "SELECT OrderName, AdServerImpressions, OrderId, AdServerClicks FROM DeliveryReport"
          + " WHERE StartDate = '2024-03-01' AND EndDate = '2024-03-02'");
      // The stand-in delivers every order on both leaf ad units every day.
      long expected = 0;
      // Two leaf units times two days gives four terms, each 100 plus a remainder mod 400, so the
      // expected total for order 6001 lies between 400 and 1996.
      for (long unit : new long[] {7002, 7003}) {
        for (LocalDate d = LocalDate.of(2024, 3, 1); !d.isAfter(LocalDate.of(2024, 3, 2)); d = d.plusDays(1)) {
          // The epoch day of each date enters the formula, so the sum depends on the exact dates
          // in the WHERE clause.
          expected += 100 + (6001 * 31 + unit * 17 + d.toEpochDay() * 7) % 400;
        }
      }
      // Three orders at two rows a page means a second page must be fetched to see the third.
      assertEquals(Set.of("Acme Spring", "Initech Always-on", "Stark Launch"), imps.keySet());
      assertEquals(String.valueOf(expected), imps.get("Acme Spring"));
      // With DateRangeType in place of StartDate and EndDate, rows keyed by OrderId still give one
      // entry per order.
      assertEquals(3, rows(s, "SELECT OrderId, AdServerClicks FROM DeliveryReport WHERE DateRangeType = 'LAST_WEEK'").size());
    }
  }

  @Test
  void ordersShowTheirCustomFieldValues() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // The drop-down gives its option's name, the toggle Yes or No.
      assertEquals(Map.of("6001", "Gold", "6002", "Silver"), rows(s, "SELECT Id, Priority_Tier FROM Orders WHERE Id < 6003"));
      assertEquals(Map.of("6001", "Yes", "6002", "No"), rows(s, "SELECT Id, Approved FROM Orders WHERE Id < 6003"));
      // Rows are keyed by Name, and only this order's campaign code is checked.
      assertEquals("SPRING-24", rows(s, "SELECT Name, Campaign_Code FROM Orders").get("Acme Spring"));
    }
  }

  @Test
  void aSavedQueryIsATableThatRunsItsReport() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // TableType values are dropped; only the table names matter here.
      Set<String> tables = new HashSet<String>(rows(s, "SELECT TableName, TableType FROM sys_tables").keySet());
      // The saved-query tables WeeklyOrders and AdUnitsMarch are listed next to the entity tables.
      assertTrue(tables.containsAll(Set.of("Creatives", "LineItems", "Orders", "WeeklyOrders", "AdUnitsMarch")), tables.toString());
      Map<String, String> units = rows(s, "SELECT AdUnitName, AdServerImpressions FROM AdUnitsMarch");
      assertEquals(Set.of("homepage", "sports"), units.keySet());
      // A saved query that fails gives a SQLException whose message speaks of fewer columns.
      SQLException failed = assertThrows(SQLException.class, () -> rows(s, "SELECT * FROM FailingQuery"));
      assertTrue(failed.getMessage().contains("fewer columns"), failed.getMessage());
    }
  }

  @Test
  void aReportNeedsADimensionAndAMetric() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // Each pair holds the column selected and the word the error names: a metric alone lacks a
      // dimension, and a dimension alone lacks a metric.
      for (String[] q : new String[][] {{"AdServerImpressions", "dimension"}, {"OrderName", "metric"}}) {
        SQLException e = assertThrows(SQLException.class, () -> rows(s, "SELECT " + q[0] + " FROM DeliveryReport"));
        assertTrue(e.getMessage().contains("At least one " + q[1]), e.getMessage());
      }
    }
  }

  @Test
  void createReportSchemaWritesTheSchemaFile(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("MyReport.rsd");
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("EXEC CreateReportSchema ReportName='MyReport', FileName='" + file
            + "', Dimensions='DATE,ORDER_TRAFFICKER', Metrics='AD_SERVER_IMPRESSIONS'")) {
      assertTrue(rs.next());
      // Success comes back as the string True.
      assertEquals("True", rs.getString("Success"));
    }
    String schema = Files.readString(file);
    // The DATE dimension is written as a string attr with internaltype dimensions, and the metric
    // as columns.
    assertTrue(schema.contains("<attr name=\"DATE\" xs:type=\"string\" other:internaltype=\"dimensions\""), schema);
    assertTrue(schema.contains("other:internaltype=\"columns\""), schema);
    // A dimension attribute given among the Dimensions is written as one.
    assertTrue(schema.contains("<attr name=\"ORDER_TRAFFICKER\" xs:type=\"string\" other:internaltype=\"dimensionAttributes\""), schema);
    assertTrue(schema.contains("<input name=\"DateRangeType\""), schema);
    assertTrue(schema.contains("op=\"doubleclickfpadoGenerateReport\""), schema);
    // Without FileName the schema goes to the FileStream output.
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try (Connection c = DriverManager.getConnection(URL); java.sql.PreparedStatement p = c.prepareStatement(
        "EXEC CreateReportSchema ReportName='MyReport', Dimensions='DATE,ORDER_TRAFFICKER', Metrics='AD_SERVER_IMPRESSIONS', FileStream=?")) {
      // The ByteArrayOutputStream is bound as the FileStream parameter and receives the schema
      // instead of a file.
      p.setObject(1, out);
      p.execute();
    }
    // Both runs use the same arguments, so the streamed bytes, read as UTF-8, must equal the
    // file's text.
    assertEquals(schema, out.toString("UTF-8"));
  }
}
