package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {
  static final String USER_SCRIPT = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><rsb:info title='Companies'>"
      + "<attr name='Code' xs:type='int' key='true' other:filter='a<b' /></rsb:info><rsb:set attr='kind' value='user' />"
      + "<rsb:script method='GET'><rsb:set item='r' attr='Code' value='[_input.kind]-get' /><rsb:push item='r' /></rsb:script>"
      + "<rsb:script method='POST'><rsb:set item='r' attr='Code' value='post' /><rsb:push item='r' /></rsb:script></rsb:script>";

  static Connection2 conn() {
    return new Connection2("jdbc:googleadsmanager:", new Properties());
  }

  @Test
  void sysTablesListsTheCatalogTablesAndViews() throws Exception {
    List<SettingsMap> rows = ScriptEngine.execute(conn(), "sys_tables", "GET", new HashMap<String, String>(), null);
    assertEquals(17, rows.size());
    Map<String, String> types = new HashMap<String, String>();
    for (SettingsMap r : rows) {
      types.put(r.get("TableName"), r.get("TableType"));
    }
    assertEquals("TABLE", types.get("Companies"));
    assertEquals("VIEW", types.get("Roles"));
  }

  @Test
  void companiesHasTwentyColumnsReadFromItsTolerantScript() throws Exception {
    ColumnMetadata cols = ScriptEngine.getColumnMetadata(conn(), "companies");
    assertEquals(20, cols.size());
    TableMetadata id = cols.getColumn("ID");
    assertTrue(id.isKey());
    assertEquals(java.sql.Types.BIGINT, id.getDataType());
    assertEquals(">,>=,<,<=,!=,NOT_IN", cols.getColumn("LastModifiedDateTime").getProperty("OTHER:PARTIALOPERATORS"));
    assertEquals("getCompaniesByStatement", ScriptEngine.getPager(conn(), "Companies").getProperty("OTHER:SELECTSOAPMETHOD"));
    List<SettingsMap> rows = ScriptEngine.execute(conn(), "sys_tablecolumns", "GET", Map.of("TableName", "Companies"), null);
    assertEquals(20, rows.size());
    assertEquals("long", rows.get(0).get("DataTypeName"));
  }

  @Test
  void licenceProceduresAreRefusedAndWriteNoFile(@TempDir Path dir) {
    File file = dir.resolve("licence.lic").toFile();
    ApiException e = assertThrows(ApiException.class, () -> ScriptEngine.execute(conn(), "SYS_ACTIVATELICENSE", null,
        Map.of("ProductKey", "x", "FileLocation", file.getPath()), null));
    assertTrue(e.getMessage().contains("refused"));
    assertThrows(ApiException.class, () -> ScriptEngine.execute(conn(), "SYS_INSTALLTRIALLICENSE", null,
        Map.of("Name", "n", "Email", "e@x", "FileLocation", file.getPath()), null));
    assertFalse(file.exists());
  }

  @Test
  void aSchemaDefinitionComesBeforeTheCatalogAndTheStatementPicksTheMethodBlock() throws Exception {
    Connection2 c = conn();
    c.setSchemaDefinition(new ObjectSchemaDefinition(Map.of("Companies.rsd", USER_SCRIPT)));
    assertEquals(1, ScriptEngine.getColumnMetadata(c, "Companies").size());
    assertEquals("a<b", ScriptEngine.getColumnMetadata(c, "Companies").getColumn("code").getProperty("OTHER:FILTER"));
    assertEquals("user-get", ScriptEngine.execute(c, "Companies", "GET", Map.of(), null).get(0).get("Code"));
    assertEquals("post", ScriptEngine.execute(c, "Companies", "POST", Map.of(), null).get(0).get("Code"));
    ApiException e = assertThrows(ApiException.class, () -> ScriptEngine.execute(c, "Companies", "DELETE", Map.of(), null));
    assertTrue(e.getMessage().contains("DELETE"));
  }

  @Test
  void anUnknownTableFailsNamingIt() {
    ApiException e = assertThrows(ApiException.class, () -> ScriptEngine.execute(conn(), "NoSuchTable", "GET", Map.of(), null));
    assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
  }

  @Test
  void anOperationWithoutItsClassFailsNamingIt() {
    ApiException e = assertThrows(ApiException.class, () -> OperationRegistry.invoke("doubleclickfpadoNothing",
        new RequestContext("x", null, null, null, null, null)));
    assertTrue(e.getMessage().contains("doubleclickfpadoNothing"));
  }
}
