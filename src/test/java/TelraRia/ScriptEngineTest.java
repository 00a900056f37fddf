/*
 * Checks the script engine through SQL, the metadata calls and direct ScriptEngine calls. It
 * covers the counts in sys_tables and sys_tablecolumns, getColumns and getIndexInfo, and licence
 * procedures that fail and write no file. It also covers a caller's schema script taking the place
 * of the catalog's, the script block picked by method, lenient reading of catalog scripts, and the
 * error for an unknown table.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.googleadsmanager.GoogleAdsManagerConnection;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {
  /**
   * No Version property is given.
   */
  static final String URL = "jdbc:googleadsmanager:NetworkCode=123456;OAuthAccessToken=test-token";
  /**
   * The script defines a one-column Companies table keyed by Code. The outer rsb:set makes
   * kind=user visible as _input.kind, so the GET block pushes one row with Code user-get and the
   * POST block one row with Code post. Its xs and other prefixes are undeclared and one attribute
   * holds a bare <, markup the engine still reads.
   */
  static final String USER_SCRIPT = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><rsb:info title='Companies'>"
      + "<attr name='Code' xs:type='int' key='true' other:filter='a<b' /></rsb:info><rsb:set attr='kind' value='user' />"
      + "<rsb:script method='GET'><rsb:set item='r' attr='Code' value='[_input.kind]-get' /><rsb:push item='r' /></rsb:script>"
      + "<rsb:script method='POST'><rsb:set item='r' attr='Code' value='post' /><rsb:push item='r' /></rsb:script></rsb:script>";

  @Test
  void sysTablesAndColumnsThroughSql() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      Map<String, String> types = new HashMap<String, String>();
      try (ResultSet rs = s.executeQuery("SELECT * FROM sys_tables")) {
        while (rs.next()) {
          types.put(rs.getString("TableName"), rs.getString("TableType"));
        }
      }
      // The catalog holds 20 tables and views, told apart by TableType.
      assertEquals(20, types.size());
      assertEquals("TABLE", types.get("Companies"));
      assertEquals("VIEW", types.get("Roles"));
      int n = 0;
      try (ResultSet rs = s.executeQuery("SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'Companies'")) {
        while (rs.next()) {
          n++;
        }
      }
      // Companies has 20 columns, the same count getColumns reports in the next test.
      assertEquals(20, n);
    }
  }

  @Test
  void getColumnsOnCompanies() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); ResultSet rs = c.getMetaData().getColumns(null, null, "Companies", null)) {
      int n = 0;
      while (rs.next()) {
        n++;
        if (n == 1) {
          assertEquals("Id", rs.getString("COLUMN_NAME"));
          // Id is the first column and maps to Types.BIGINT.
          assertEquals(java.sql.Types.BIGINT, rs.getInt("DATA_TYPE"));
        }
      }
      assertEquals(20, n);
    }
  }

  @Test
  void indexInfoIsWhatSysIndexesGives() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); ResultSet rs = c.getMetaData().getIndexInfo(null, null, "Users", false, false)) {
      assertTrue(rs.next());
      assertEquals("PK_Users_Id", rs.getString("INDEX_NAME"));
      assertEquals("Id", rs.getString("COLUMN_NAME"));
      // Only one row comes back: the unique primary-key index PK_Users_Id on Id.
      assertFalse(rs.getBoolean("NON_UNIQUE"));
      assertFalse(rs.next());
    }
  }

  @Test
  void licenceProceduresAreRefusedAndWriteNoFile(@TempDir Path dir) throws Exception {
    File file = dir.resolve("licence.lic").toFile();
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class,
          () -> s.execute("EXEC SYS_ACTIVATELICENSE ProductKey='x', FileLocation='" + file.getPath() + "'"));
      assertTrue(e.getMessage().contains("refused"), e.getMessage());
      assertThrows(SQLException.class,
          () -> s.execute("EXEC SYS_INSTALLTRIALLICENSE Name='n', Email='e@x', FileLocation='" + file.getPath() + "'"));
    }
    // The file is checked after the connection has closed, so neither procedure wrote it.
    assertFalse(file.exists());
  }

  @Test
  void aSchemaDefinitionComesBeforeTheCatalog() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // Here the definition is keyed by the file name Companies.rsd, while
      // theStatementPicksTheMethodBlock keys its definition by the table name.
      c.unwrap(GoogleAdsManagerConnection.class).setSchemaDefinition(Map.of("Companies.rsd", USER_SCRIPT));
      try (ResultSet rs = s.executeQuery("SELECT * FROM Companies")) {
        assertTrue(rs.next());
        assertEquals("user-get", rs.getString("Code"));
        // A single column shows that the caller's script fully replaces the built-in Companies
        // schema.
        assertEquals(1, rs.getMetaData().getColumnCount());
      }
    }
  }

  @Test
  void theStatementPicksTheMethodBlock() throws Exception {
    ConnectionConfig c = new ConnectionConfig(URL, new Properties());
    c.setSchemaDefinition(new ObjectSchemaDefinition(Map.of("Companies", USER_SCRIPT)));
    // POST runs only the POST block, which gives the row with Code post.
    assertEquals("post", ScriptEngine.execute(c, "Companies", "POST", Map.of(), null).get(0).get("Code"));
    // DELETE has no block in the script, and the error names the method.
    ApiException e = assertThrows(ApiException.class, () -> ScriptEngine.execute(c, "Companies", "DELETE", Map.of(), null));
    assertTrue(e.getMessage().contains("DELETE"));
  }

  @Test
  void catalogScriptsAreReadTolerantly() throws Exception {
    // The table name is given in lower case and still finds the catalog's Companies script.
    ColumnMetadata cols = ScriptEngine.getColumnMetadata(new ConnectionConfig(URL, new Properties()), "companies");
    assertEquals(">,>=,<,<=,!=,NOT_IN", cols.getColumn("LastModifiedDateTime").getProperty("OTHER:PARTIALOPERATORS"));
  }

  @Test
  void anUnknownTableFailsNamingIt() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NoSuchTable"));
      // The error message names the table that was not found.
      assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
    }
  }
}
