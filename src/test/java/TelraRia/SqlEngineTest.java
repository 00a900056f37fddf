/*
 * Tests the driver's own SQL engine: parsing, binding, rewriting and evaluating queries over an
 * in-memory table, plus functions, syntax errors, and write and call statements. The helper rows
 * parses, binds and rewrites a SELECT, then runs it through a QueryHandler. Its QueryRequest's
 * fetch returns four fixed rows and records the query it was given in lastServiceQuery. value runs
 * SQL through SqlEngine.execute and takes the first cell. Only the first test goes through
 * DriverManager, and it touches nothing but sys_tables and a call.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.googleadsmanager.GoogleAdsManagerConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SqlEngineTest {
  /**
   * Built from the bare prefix with empty properties, which is enough for queries that reach no
   * service.
   */
  static final ConnectionConfig CONN = new ConnectionConfig("jdbc:googleadsmanager:", new Properties());

  /** Runs a SELECT over the in-memory table t through the handler and returns its rows as text. */
  static List<String> rows(QueryHandler handler, String sql, Object... params) throws Exception {
    SqlQuery q = SqlQuery.parse(sql);
    // The ? placeholders are filled in order before rewrite works on the select.
    q.bind(params);
    SqlEngine.rewrite(q.getSelect());
    // The overridden fetch returns all four rows whatever query it receives. Any filtering,
    // ordering or limit in the result was therefore applied by the handler.
    QueryResult r = handler.execute(new QueryRequest(CONN, q) {
      @Override
      public QueryResult fetch(SqlQuery serviceQuery) {
        // Kept so that tests can inspect what the handler would send, such as its LIMIT.
        lastServiceQuery = serviceQuery;
        // Row 2 has a null Score and row 4 a null Name, and the names differ in case. This
        // exercises nulls in filters and in ordering.
        return new QueryResult(new String[] {"Id", "Name", "Score"}, new int[] {Types.BIGINT, Types.VARCHAR, Types.DOUBLE},
            Arrays.asList(new Object[] {1L, "Alpha", 2.5}, new Object[] {2L, "beta", null},
                new Object[] {3L, "Gamma", 7.0}, new Object[] {4L, null, 1.0}));
      }
    }).getResult();
    List<String> out = new ArrayList<String>();
    // A single-column row prints as its value, and any other row prints as Arrays.toString, for
    // example [4, null].
    for (Object[] row : r.getRows()) out.add(row.length == 1 ? String.valueOf(row[0]) : Arrays.toString(row));
    return out;
  }

  /**
   * Static and overwritten by every fetch, so it holds only the most recent query.
   */
  static SqlQuery lastServiceQuery;

  static List<String> rows(String sql, Object... params) throws Exception {
    return rows(new QueryHandler(), sql, params);
  }

  static Object value(String sql) throws SQLException {
    // Passes no parameters and returns the first column of the first row.
    return SqlEngine.execute(CONN, sql, new Object[0]).getRows().get(0)[0];
  }

  @Test
  void selectWithFunctionFilterOrderAndLimitThroughJdbc() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:googleadsmanager:")) {
      // ATAN is computed for every row. Descending with LIMIT 2 keeps the last two table names
      // that start with C.
      ResultSet rs = c.createStatement().executeQuery(
          "SELECT TableName, ATAN(1) FROM sys_tables WHERE TableName LIKE 'C%' ORDER BY TableName DESC LIMIT 2");
      List<String> got = new ArrayList<String>();
      while (rs.next()) got.add(rs.getString(1) + "=" + rs.getString(2));
      assertEquals(Arrays.asList("CustomTargetingValues=0.7853981633974483", "CustomTargetingKeys=0.7853981633974483"), got);
      // Roles is bound to the equality and Labels to the IN. Either side can match, and the first
      // row returned is Labels.
      PreparedStatement ps = c.prepareStatement("SELECT TableName FROM sys_tables WHERE TableName = ? OR TableName IN (?)");
      ps.setString(1, "Roles");
      ps.setString(2, "Labels");
      rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("Labels", rs.getString("TableName"));
      // JDBC call escape syntax. The procedure is refused with an SQLException whose message says
      // so.
      CallableStatement cs = c.prepareCall("{call SYS_ACTIVATELICENSE(?, ?)}");
      cs.setString(1, "x");
      cs.setString(2, "/tmp/none.lic");
      assertTrue(assertThrows(SQLException.class, cs::execute).getMessage().contains("refused"));
    }
  }

  @Test
  void filters() throws Exception {
    // Ids 1 and 3 pass the IN, but 3 fails NOT Score > 5 with 7.0. Row 2 has a null Score, so the
    // NOT is not true whatever LIKE gives, which leaves only 1.
    assertEquals(List.of("1"), rows("SELECT Id FROM t WHERE (Id IN (1, 3) OR Name LIKE 'B%') AND NOT Score > 5"));
    // Only row 4 has a null Name.
    assertEquals(List.of("4"), rows("SELECT Id FROM t WHERE Name IS NULL"));
    // BETWEEN includes both ends. Scores 2.5 and 1.0 pass, while 7.0 and the null fail.
    assertEquals(List.of("1", "4"), rows("SELECT Id FROM t WHERE Score BETWEEN 1 AND ?", 2.5));
    // The qualified column t.Id is accepted. NOT IN drops 1 and 2, and >= 3 keeps 3 and 4.
    assertEquals(List.of("3", "4"), rows("SELECT t.Id FROM t WHERE Id NOT IN (1, 2) AND Id >= ?", 3));
    // A constant may stand on the left. 1 < Id keeps 2, 3 and 4, and row 4's null Name removes it.
    assertEquals(List.of("2", "3"), rows("SELECT Id FROM t WHERE 1 < Id AND Name IS NOT NULL"));
    // With 2 bound, ALL means above both 1 and 2, giving 3 and 4. ANY (4) matches 4 again without
    // duplicating it.
    assertEquals(List.of("3", "4"), rows("SELECT Id FROM t WHERE Id > ALL (1, ?) OR Id = ANY (4)", 2));
  }

  @Test
  void orderingAndPaging() throws Exception {
    // The descending comparison is case-sensitive: lower-case beta sorts above Gamma and Alpha.
    // The null Name comes first.
    assertEquals(Arrays.asList("null", "beta", "Gamma", "Alpha"), rows("SELECT Name AS n FROM t ORDER BY n DESC"));
    // Score < 5 drops row 3 (7.0) and row 2's null. Ascending Score puts 1.0 before 2.5.
    assertEquals(List.of("[4, null]", "[1, Alpha]"), rows("SELECT Id, Name FROM t WHERE Score < 5 ORDER BY Score"));
    // ORDER BY 1 sorts by the first select column. OFFSET 1 skips Id 1, and LIMIT 2 keeps 2 and 3.
    assertEquals(List.of("2", "3"), rows("SELECT Id FROM t ORDER BY 1 LIMIT 2 OFFSET 1"));
    // LIMIT and OFFSET can be bound. Sorted descending the Ids are 4, 3, 2, 1; skipping one and
    // keeping one gives 3.
    assertEquals(List.of("3"), rows("SELECT Id FROM t ORDER BY Id DESC LIMIT ? OFFSET ?", 1, 1));
  }

  @Test
  void aHandlerTakingTheWhereLeavesOnlyTheDeferredPartsToTheDriver() throws Exception {
    // A handler that claims the query and marks only part of the WHERE for the driver.
    QueryHandler pushesIdOnly = new QueryHandler() {
      @Override
      protected boolean canHandle(QueryNode select, SelectMapping mapping) {
        return true;
      }

      @Override
      protected void applyFilters(SelectList select) {
        // Marks the right side of the AND, Score > 2, as the driver's job. The left side, Id = 1,
        // counts as taken by the service.
        addDeferred(((LogicalPredicate)select.getWhere()).getRight(), ClausePart.Where);
      }
    };
    // The service ignores the WHERE here, so only the deferred Score condition and LIMIT apply.
    assertEquals(List.of("1", "3"), rows(pushesIdOnly, "SELECT Id FROM t WHERE Id = 1 AND Score > 2 ORDER BY Id DESC LIMIT 2"));
    // The service query carries a limit of -1, so the LIMIT stayed with the driver after its
    // filter. The ORDER BY went to the service, which is why rows 1 and 3 keep their fetch order.
    assertEquals(-1, lastServiceQuery.getSelect().getLimit());
    // The whole WHERE is reported as handled, so the driver filters nothing. The fixed fetch
    // ignores Id > 2 and returns all four rows.
    assertEquals(List.of("1", "2", "3", "4"), rows(new QueryHandler() {
      @Override
      protected boolean canHandle(QueryNode select, SelectMapping mapping) {
        return true;
      }

      @Override
      protected boolean isFullyHandled(Expression where, SelectMapping mapping) {
        return true;
      }
    }, "SELECT Id FROM t WHERE Id > 2 LIMIT 1"));
    // This time the LIMIT of 1 is passed on to the service query.
    assertEquals(1, lastServiceQuery.getSelect().getLimit());
  }

  @Test
  void eachFunction() throws Exception {
    // The function result is compared with its string form.
    assertEquals("0.7853981633974483", value("SELECT ATAN(1)"));
    // For Id 1, POSITION gives 1, SUM gives 1 + 2.5, and DECIMALADD(Id, 10) gives 11. For Id 2,
    // POSITION gives -1 and SUM ignores the null Score, giving 2.
    assertEquals(List.of("[1, 3.5, 11, 3.5, Alpha, true]", "[-1, 2, 12, 1, beta, false]"),
        rows("SELECT POSITION(Name, 'Alpha'), SUM(Id, Score), DECIMALADD(Id, 10), DECIMALADD(Score), PASSTHROUGH(Name),"
            + " BOOLEAN(Id, 'true') FROM t WHERE Id < 3"));
    // With 'TRUE', the run of whitespace, newline included, collapses to one space.
    assertEquals("a b", value("SELECT TEXT('a\n   b', 'TRUE')"));
    // Adding a month to 31 January clamps to the last day of February in a leap year.
    assertEquals("2020-02-29", value("SELECT DATE_ADD('2020-01-31', INTERVAL 1 MONTH)"));
    // The lower-case subdate shows that function names match in any case. One day before 1 March
    // 2020 is 29 February.
    assertEquals("2020-02-29", value("SELECT subdate('2020-03-01', 1)"));
    // An input with a time keeps its time part in the output.
    assertEquals("2020-01-01 08:00:00", value("SELECT DATE_SUB('2020-01-01 10:00:00', INTERVAL 2 HOUR)"));
    assertEquals("2020-01-02", value("SELECT ADDDATE('2020-01-01', INTERVAL 1 DAY)"));
    // INDEXOF counts from zero and gives -1 when the text is absent. Its results are Long, and AS
    // p names the first column.
    QueryResult r = SqlEngine.execute(CONN, "SELECT INDEXOF('hello', 'l') AS p, INDEXOF('hello', 'z')", new Object[0]);
    assertEquals("p", r.getColumnNames()[0]);
    assertEquals(Arrays.asList(2L, -1L), Arrays.asList(r.getRows().get(0)));
    // The arguments of INDEXOF are rewritten too, an INDEXOF among them included.
    assertEquals(0L, value("SELECT INDEXOF(INDEXOF('abcd', 'd'), '3')"));
  }

  @Test
  void badFunctionArgumentsAndUnknownNames() {
    // A non-numeric argument fails with a message naming the function. A wrong argument count and
    // an unknown name are SQLExceptions as well.
    assertTrue(assertThrows(SQLException.class, () -> value("SELECT ATAN('abc')")).getMessage().contains("ATAN"));
    assertThrows(SQLException.class, () -> value("SELECT ATAN(1, 2)"));
    assertThrows(SQLException.class, () -> value("SELECT NOSUCHFUNCTION(1)"));
    // On this path, which skips the JDBC layer, an unknown column surfaces as ApiException.
    assertThrows(ApiException.class, () -> rows("SELECT Missing FROM t"));
  }

  @Test
  void syntaxErrorsNameThePlace() {
    // Positions count from 1. 'SELECT Name FROM ' is 17 characters, so WHERE sits at 18, where a
    // table name was expected.
    SQLException e = assertThrows(SQLSyntaxErrorException.class, () -> SqlQuery.parse("SELECT Name FROM WHERE Id = 1"));
    assertTrue(e.getMessage().startsWith("Syntax error at position 18 near 'WHERE': expected a name"), e.getMessage());
    // An unclosed string literal is a syntax error.
    assertThrows(SQLSyntaxErrorException.class, () -> SqlQuery.parse("SELECT 'open"));
    // Two columns with only one value.
    assertThrows(SQLSyntaxErrorException.class, () -> SqlQuery.parse("INSERT INTO t (a, b) VALUES (1)"));
  }

  @Test
  void userFunctionRegisteredThroughTheConnection() throws Exception {
    // Registered through a static method, and looked up case-insensitively as TWICE and called as
    // twice. The lambda gets the evaluated arguments in constants, so 'ab' + 'ab' gives abab.
    GoogleAdsManagerConnection.registerFunction(new FunctionDefinition("Twice", (params, constants) -> constants[0] + constants[0]));
    assertNotNull(FunctionRegistry.get("TWICE"));
    assertEquals("abab", value("SELECT twice('ab')"));
  }

  @Test
  void writesAndCallsCarryTheirValuesToTheScript() throws Exception {
    // The SET expressions are evaluated, ATAN(0) included.
    SqlQuery q = SqlQuery.parse("UPDATE Users SET Name = 'x', Age = ATAN(0) WHERE Id = ? AND Name LIKE 'a%'");
    q.bind(new Object[] {5});
    // asString renders ATAN(0) as 0.0.
    assertEquals("Name=x Age=0.0", q.getStatement().getColumns().get(0).getName() + "="
        + q.getStatement().getColumns().get(0).getExpression().getValue().asString(null) + " Age="
        + q.getStatement().getColumns().get(1).getExpression().getValue().asString(null));
    // equalities collects the column = value conditions from the WHERE. Id = 5 comes from the
    // bound parameter, and the LIKE is left out.
    assertEquals("{Id=5}", SqlEngine.equalities(q.getStatement().getWhere()).toString());
    // EXEC takes named arguments, one literal and one bound by ?. It reaches the same refused
    // procedure as the JDBC call above.
    assertTrue(assertThrows(SQLException.class, () -> SqlEngine.execute(CONN,
        "EXEC SYS_ACTIVATELICENSE @ProductKey='x', FileLocation=?", new Object[] {"/tmp/none.lic"})).getMessage().contains("refused"));
    // The JDBC call escape parses as an EXEC, and its two arguments, a placeholder and a literal,
    // become two columns.
    SqlQuery call = SqlQuery.parse("{call GetOAuthAccessToken(?, 'v')}");
    assertEquals(StatementType.EXEC, call.getStatementType());
    assertEquals(2, call.getStatement().getColumns().size());
  }
}
