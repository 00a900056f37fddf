package TelraRia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes SQL text for the JDBC statements. A SELECT runs through a QueryHandler over the rows
 * the table's script returns (GET); INSERT, UPDATE and DELETE run the script's POST, MERGE and
 * DELETE; EXEC and {call} run a procedure. The script gets the parsed query as parameter "query".
 */
public class SqlEngine {
  private SqlEngine() {
  }

  /** Parses, binds the ? parameters by position and runs one statement. */
  public static QueryResult execute(ConnectionConfig settings, String sql, Object[] params) throws SQLException {
    SqlQuery query = SqlQuery.parse(sql);
    // Parameters are bound before the type is read, so the ? values reach every branch.
    query.bind(params);
    try {
      switch (query.getStatementType()) {
        case SELECT:
          return select(settings, query);
        case INSERT:
          return write(settings, query, "POST");
        case UPDATE:
          return write(settings, query, "MERGE");
        case DELETE:
          return write(settings, query, "DELETE");
        // Every other statement type, such as EXEC or {call}, runs as a procedure.
        default:
          return call(settings, query);
      }
    } catch (Exception e) {
      // Every exception, including ApiException from the scripts, is rethrown through
      // JdbcExceptions.wrap.
      throw JdbcExceptions.wrap(e);
    }
  }

  /**
   * A SELECT: without FROM over one row without columns, else through the table query handler,
   * which leaves to the service what it can filter, order and page on the table.
   */
  static QueryResult select(ConnectionConfig conn, SqlQuery query) throws Exception {
    SelectList select = query.getSelect();
    // Rewrites run before the handler is chosen, so both handlers see DATEADD and INSTR forms.
    rewrite(select);
    QueryHandler handler = select.getTable() == null ? new QueryHandler() : new TableQueryHandler();
    if (select.getTable() == null) {
      List<Object[]> one = new ArrayList<Object[]>();
      // One row without columns makes a SELECT without FROM, such as SELECT 1, give exactly one
      // row.
      one.add(new Object[0]);
      return handler.evaluate(select, new QueryResult(new String[0], new int[0], one), LookupStatus.None);
    }
    return handler.execute(new TableRequest(conn, query)).getResult();
  }

  /** Applies the driver's rewrites: DATE_ADD, ADDDATE, DATE_SUB and SUBDATE to DATEADD, INDEXOF to INSTR - 1. */
  static void rewrite(SelectList select) throws Exception {
    new DateAddSubFunction().rewriteQuery(select);
    new InstrRewriter(new QueryAnalysis(), -1, false, false).rewriteQuery(select);
  }

  /** The same rewrites for one value. */
  static ColumnReference rewrite(ColumnReference e) throws Exception {
    return new InstrRewriter(null, -1, false, false).rewriteExpression(new DateAddSubFunction().rewriteExpression(e));
  }

  /** INSERT, UPDATE or DELETE: the update count and the rows the write returned. */
  private static QueryResult write(ConnectionConfig conn, SqlQuery query, String method) throws Exception {
    SqlStatement st = query.getStatement();
    // WHERE equalities are read first, and SET or VALUES columns of the same name then replace
    // them. Example: UPDATE t SET a = 1 WHERE id = 5 gives id=5, a=1.
    Map<String, String> inputs = equalities(st.getWhere());
    // Column values are evaluated against no row, so they come from literals or bound parameters.
    for (ColumnReference c : st.getColumns()) inputs.put(c.getName(), Values.toText(c.evaluate(RowScope.EMPTY)));
    List<SettingsMap> rows = ScriptEngine.execute(conn, st.getTableName(), method, inputs, query);
    int count = 0;
    List<SettingsMap> returned = new ArrayList<SettingsMap>();
    for (SettingsMap row : rows) {
      String affected = row.get("@affectedrows");
      // Only a row holding nothing but @affectedrows counts as an update count, the row
      // SoapDeleteCommand answers; every other row is returned data.
      if (affected != null && row.getKeys().length == 1) count += StringUtil.toInt(affected, 0);
      else returned.add(row);
    }
    // Without a count, each returned row counts as one changed record.
    if (count == 0) count = returned.size();
    QueryResult r = toResult(returned, ScriptEngine.getColumnMetadata(conn, st.getTableName()).getColumns());
    return new QueryResult(count, r.getColumnNames(), r.getSqlTypes(), r.getRows());
  }

  /** EXEC / {call}: named parameters, or positional ones in the order of the procedure's inputs. */
  private static QueryResult call(ConnectionConfig conn, SqlQuery query) throws Exception {
    SqlStatement st = query.getStatement();
    ColumnMetadata meta = ScriptEngine.getColumnMetadata(conn, st.getTableName());
    TableMetadata[] declared = meta.getInputs();
    Map<String, String> inputs = new LinkedHashMap<String, String>();
    int position = 0;
    for (ColumnReference c : st.getColumns()) {
      String name = c.getName();
      // An unnamed argument takes the name of the declared input at its place; position also moves
      // on for named ones, so each argument keeps the place it was written in.
      if (name == null) {
        // More unnamed arguments than declared inputs is an error.
        if (position >= declared.length) {
          throw ApiExceptions.invalid("{0} takes {1} parameters.", st.getTableName(), String.valueOf(declared.length));
        }
        name = declared[position].getColumnName();
      }
      position++;
      Object bound = c.evaluate(RowScope.EMPTY);
      if (bound instanceof java.io.OutputStream) {
        // A stream output (such as FileStream) reaches the operation as param "stream:<input>".
        for (TableMetadata d : declared) if (d.getColumnName().equalsIgnoreCase(name)) name = d.getColumnName();
        query.getObjects().put("stream:" + name, bound);
        // Streams are not passed on as text inputs.
        continue;
      }
      String value = Values.toText(bound);
      // Null arguments are left out of the inputs.
      if (value != null) inputs.put(name, value);
    }
    List<SettingsMap> rows = ScriptEngine.execute(conn, st.getTableName(), null, inputs, query);
    TableMetadata[] outputs = meta.getOutputs();
    // A procedure without declared outputs is read with its table columns.
    return toResult(rows, outputs.length > 0 ? outputs : meta.getColumns());
  }

  /** Rows read from a script as typed rows of the declared columns (of the rows' own keys when none are declared). */
  static QueryResult toResult(List<SettingsMap> rows, TableMetadata[] columns) {
    List<String> names = new ArrayList<String>();
    List<Integer> types = new ArrayList<Integer>();
    for (TableMetadata c : columns) {
      names.add(c.getColumnName());
      types.add(c.getDataType());
    }
    // Without declared columns, every key any row has becomes a VARCHAR column, in order of first
    // appearance; the check is case-sensitive, so keys differing only in case become separate
    // columns.
    if (columns.length == 0) {
      for (SettingsMap row : rows) {
        for (String k : row.getKeys()) {
          if (!names.contains(k)) {
            names.add(k);
            types.add(Types.VARCHAR);
          }
        }
      }
    }
    List<Object[]> out = new ArrayList<Object[]>();
    for (SettingsMap row : rows) {
      Object[] o = new Object[names.size()];
      // A key the row lacks reads as null before typing.
      for (int i = 0; i < o.length; i++) o[i] = Values.typed(row.get(names.get(i)), types.get(i));
      out.add(o);
    }
    int[] t = new int[types.size()];
    for (int i = 0; i < t.length; i++) t[i] = types.get(i);
    return new QueryResult(names.toArray(new String[0]), t, out);
  }

  /** col = value conditions of the top-level AND chain, as the script's inputs. */
  static Map<String, String> equalities(Expression where) {
    Map<String, String> inputs = new LinkedHashMap<String, String>();
    addEqualities(where, inputs);
    return inputs;
  }

  private static void addEqualities(Expression e, Map<String, String> inputs) {
    // Only AND chains are followed; conditions under OR or NOT give no inputs, since no single
    // value follows from them.
    if (e instanceof LogicalPredicate && ((LogicalPredicate)e).getOperator() == LogicalOperator.And) {
      addEqualities(((LogicalPredicate)e).getLeft(), inputs);
      addEqualities(((LogicalPredicate)e).getRight(), inputs);
    } else if (e instanceof BetweenPredicate) {
      BetweenPredicate b = (BetweenPredicate)e;
      // Only a plain column = literal counts: no upper bound, no negation, column on the left,
      // literal on the right, so 5 = id is not taken.
      if (b.getOperator() == ComparisonOperator.EQUAL && b.getTo() == null && !b.getNegation()
          && b.getExpression() instanceof ColumnExpression && b.getFrom() instanceof ExpressionRef) {
        String value = ((ExpressionRef)b.getFrom()).getValue().asString(null);
        // A null literal, as in id = NULL, gives no input.
        if (value != null) inputs.put(((ColumnExpression)b.getExpression()).getName(), value);
      }
    }
  }

  /** The rows of a table for a SELECT, from its script's GET. */
  private static final class TableRequest extends QueryRequest {
    TableRequest(ConnectionConfig conn, SqlQuery query) {
      super(conn, query);
    }

    @Override
    public QueryResult fetch(SqlQuery serviceQuery) throws Exception {
      SelectList select = serviceQuery.getSelect();
      String table = select.getTableName();
      TableMetadata[] columns = ScriptEngine.getColumnMetadata(getConnection(), table).getColumns();
      List<SettingsMap> rows = ScriptEngine.execute(getConnection(), table, "GET", equalities(select.getWhere()), serviceQuery);
      return toResult(rows, columns);
    }

    @Override
    public Map<String, String> getTakenInputs(SelectList select) throws Exception {
      Map<String, String> inputs = new HashMap<String, String>();
      Map<String, String> given = equalities(select.getWhere());
      // With no equalities there is nothing to take, and the metadata is not loaded.
      if (given.isEmpty()) return inputs;
      ColumnMetadata meta = ScriptEngine.getColumnMetadata(getConnection(), select.getTableName());
      List<TableMetadata> taken = new ArrayList<TableMetadata>(Arrays.asList(meta.getInputs()));
      for (TableMetadata c : meta.getColumns()) {
        // Pseudo columns, marked by either property, are taken like declared inputs.
        if (StringUtil.toBoolean(c.getProperty("IsPseudoColumn"), false) || StringUtil.toBoolean(c.getProperty("other:ispseudocolumn"), false)) taken.add(c);
      }
      for (TableMetadata in : taken) {
        for (Map.Entry<String, String> e : given.entrySet()) {
          // The keys returned are lower-cased, while the values keep their case.
          if (e.getKey().equalsIgnoreCase(in.getColumnName())) inputs.put(e.getKey().toLowerCase(), e.getValue());
        }
      }
      return inputs;
    }
  }
}
