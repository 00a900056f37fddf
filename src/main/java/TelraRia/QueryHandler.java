package TelraRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a SELECT: decides what the service takes (the hooks below; this base takes nothing) and
 * evaluates the rest in the driver: WHERE, ORDER BY, OFFSET and LIMIT, the select items and functions.
 * With status None the driver evaluates every clause; with Partial the deferred WHERE parts, OFFSET
 * and LIMIT (the service has filtered and ordered what it could); with Complete only the select items.
 */
public class QueryHandler {
  /** Deferred as a Where part: the whole WHERE condition is evaluated by the driver. */
  public static final Object wholeClause = new Object();

  /** The parts deferred to the driver, per clause, in the order they were deferred. */
  protected final Map<ClausePart, List<Object>> deferredParts = new EnumMap<ClausePart, List<Object>>(ClausePart.class);
  /** The connection the query runs on. */
  protected ConnectionConfig connection;
  private LookupStatus status = LookupStatus.None;
  private boolean whereHandled;
  /** The WHERE col = value conditions the table's script took as inputs (lower-cased names). */
  private Map<String, String> takenInputs = new HashMap<String, String>();

  /** Plans the SELECT, fetches the rows the service returns and evaluates the deferred parts. */
  public Lookup execute(QueryRequest request) throws Exception {
    connection = request.getConnection();
    takenInputs = request.getTakenInputs(request.getQuery().getSelect());
    deferredParts.clear();
    SqlQuery query = request.getQuery();
    SelectList select = query.getSelect();
    LookupStatus planned = buildQuery(select).getStatus();
    SqlQuery serviceQuery = query;
    if (planned != LookupStatus.Complete) {
      // Rows are filtered afterwards, so the service must not cut them to a page of the result.
      serviceQuery = query.clone();
      serviceQuery.getSelect().setLimit(-1);
      serviceQuery.getSelect().setOffset(-1);
    }
    return new Lookup(planned, evaluate(select, request.fetch(serviceQuery), planned));
  }

  /** Decides the status: None unless canHandle takes the select; Partial when WHERE is not fully handled. */
  protected Lookup buildQuery(SelectList select) {
    status = LookupStatus.Complete;
    SelectMapping mapping = new SelectMapping(select);
    if (!canHandle(select, mapping)) {
      status = LookupStatus.None;
      return new StatusLookup(status);
    }
    whereHandled = select.getWhere() == null || isFullyHandled(select.getWhere(), mapping);
    if (!whereHandled) status = LookupStatus.Partial;
    applyFilters(select);
    return new StatusLookup(status);
  }

  /** True when the service applies this WHERE condition exactly; this base applies none. */
  protected boolean isFullyHandled(Expression where, SelectMapping mapping) {
    return false;
  }

  /** True when the service can take the select (its table, ORDER BY and paging); this base takes none. */
  protected boolean canHandle(QueryNode select, SelectMapping mapping) {
    return false;
  }

  /** Defers the conditions the service does not apply: here the whole WHERE when it is not fully handled. */
  protected void applyFilters(SelectList select) {
    if (!whereHandled) addDeferred(wholeClause, ClausePart.Where);
  }

  /** Defers a part of a clause to the driver: a condition or wholeClause for Where, the count for Offset / Limit. */
  protected void addDeferred(Object part, ClausePart clause) {
    List<Object> parts = deferredParts.get(clause);
    if (parts == null) deferredParts.put(clause, parts = new ArrayList<Object>());
    parts.add(part);
  }

  protected void setStatus(LookupStatus status) {
    this.status = status;
  }

  /** Evaluates the clauses the status leaves to the driver over the table's rows, then the select items. */
  protected QueryResult evaluate(SelectList select, QueryResult source, LookupStatus planned) throws ScalarFunctionException {
    Rows table = new Rows(select.getTable(), source);
    table.inputs = takenInputs;
    List<Expression> conditions = new ArrayList<Expression>();
    if (planned == LookupStatus.None) {
      if (select.getWhere() != null) conditions.add(select.getWhere());
    } else if (planned == LookupStatus.Partial && deferredParts.containsKey(ClausePart.Where)) {
      for (Object part : deferredParts.get(ClausePart.Where)) {
        conditions.add(part == wholeClause ? select.getWhere() : (Expression)part);
      }
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] row : source.getRows()) {
      table.row = row;
      boolean keep = true;
      for (Expression c : conditions) {
        if (c != null && !Boolean.TRUE.equals(Predicate.test(c, table))) {
          keep = false;
          break;
        }
      }
      if (keep) rows.add(row);
    }
    if (planned == LookupStatus.None && !select.getOrderItems().isEmpty()) rows = sort(select, table, rows);
    // Unless the service took everything it was not asked for a page, so paging is the driver's.
    int offset = planned == LookupStatus.Complete ? -1 : select.getOffset();
    int limit = planned == LookupStatus.Complete ? -1 : select.getLimit();
    if (offset > 0) rows = rows.subList(Math.min(offset, rows.size()), rows.size());
    if (limit >= 0 && limit < rows.size()) rows = rows.subList(0, limit);
    return project(select, table, rows);
  }

  /** The rows in ORDER BY order; items name columns, select aliases or 1-based select positions. */
  private List<Object[]> sort(SelectList select, final Rows table, List<Object[]> rows) throws ScalarFunctionException {
    SelectMapping mapping = new SelectMapping(select);
    final List<OrderItem> items = select.getOrderItems();
    List<Expression> keys = new ArrayList<Expression>();
    for (OrderItem item : items) {
      Expression e = item.getExpression();
      if (e instanceof ExpressionRef && ((ExpressionRef)e).getValue().getType() == ValueType.NUMBER) {
        ColumnReference at = mapping.at(((ExpressionRef)e).getValue().asInt(0));
        if (at == null) throw ApiExceptions.invalid("ORDER BY position {0} is not in the select list.", ((ExpressionRef)e).getName());
        e = at;
      } else if (e instanceof ColumnExpression && e.getClass() == ColumnExpression.class
          && !table.hasColumn(((ColumnExpression)e).getName()) && mapping.find(((ColumnExpression)e).getName()) != null) {
        e = mapping.find(((ColumnExpression)e).getName());
      }
      keys.add(e);
    }
    final Map<Object[], Object[]> keyOf = new HashMap<Object[], Object[]>();
    for (Object[] row : rows) {
      table.row = row;
      Object[] key = new Object[keys.size()];
      for (int i = 0; i < key.length; i++) key[i] = keys.get(i).evaluate(table);
      keyOf.put(row, key);
    }
    List<Object[]> sorted = new ArrayList<Object[]>(rows);
    Collections.sort(sorted, (a, b) -> {
      Object[] ka = keyOf.get(a), kb = keyOf.get(b);
      for (int i = 0; i < ka.length; i++) {
        int c = ((OrderByItem)items.get(i)).compare(ka[i], kb[i]);
        if (c != 0) return c;
      }
      return 0;
    });
    return sorted;
  }

  /** The select items over the rows: * gives every column; a column keeps its type, other items take their values' type. */
  private QueryResult project(SelectList select, Rows table, List<Object[]> rows) throws ScalarFunctionException {
    List<String> names = new ArrayList<String>();
    List<Integer> types = new ArrayList<Integer>();
    List<Expression> items = new ArrayList<Expression>();
    for (ColumnReference item : select.getColumns()) {
      if (item instanceof WildcardColumn) {
        for (int i = 0; i < table.names.length; i++) {
          names.add(table.names[i]);
          types.add(table.types[i]);
          items.add(new ColumnExpression(null, table.names[i], table.types[i]));
        }
      } else {
        names.add(item.getLabel());
        types.add(item instanceof ColumnExpression ? table.typeOf(((ColumnExpression)item).getName()) : Types.NULL);
        items.add(item);
      }
    }
    // An unknown column fails whatever the rows: each column item is read once over an empty row.
    table.row = new Object[table.names.length];
    for (Expression item : items) if (item instanceof ColumnExpression) item.evaluate(table);
    List<Object[]> out = new ArrayList<Object[]>();
    for (Object[] row : rows) {
      table.row = row;
      Object[] projected = new Object[items.size()];
      for (int i = 0; i < projected.length; i++) {
        projected[i] = items.get(i).evaluate(table);
        if (types.get(i) == Types.NULL && projected[i] != null) types.set(i, Values.sqlTypeOf(projected[i]));
      }
      out.add(projected);
    }
    int[] sqlTypes = new int[types.size()];
    for (int i = 0; i < sqlTypes.length; i++) sqlTypes[i] = types.get(i) == Types.NULL ? Types.VARCHAR : types.get(i);
    return new QueryResult(names.toArray(new String[0]), sqlTypes, out);
  }

  /** The table's rows as the scope of expressions; columns are found by name ignoring case. */
  private static final class Rows implements RowScope {
    final TableName table;
    final String[] names;
    final int[] types;
    final Map<String, Integer> index = new HashMap<String, Integer>();
    Map<String, String> inputs = new HashMap<String, String>();
    Object[] row;

    Rows(TableName table, QueryResult source) {
      this.table = table;
      this.names = source.getColumnNames();
      this.types = source.getSqlTypes();
      for (int i = names.length - 1; i >= 0; i--) index.put(names[i].toLowerCase(), i);
    }

    boolean hasColumn(String name) {
      return index.containsKey(name.toLowerCase());
    }

    int typeOf(String name) {
      Integer i = index.get(name.toLowerCase());
      return i == null ? Types.NULL : types[i];
    }

    @Override
    public Object getColumnValue(String qualifier, String name) throws ApiException {
      if (table == null) return EMPTY.getColumnValue(qualifier, name);
      if (!table.isNamed(qualifier)) throw ApiExceptions.invalid("'{0}' does not name the table {1}.", qualifier, table.getName());
      if (inputs.containsKey(name.toLowerCase())) return inputs.get(name.toLowerCase());
      Integer i = index.get(name.toLowerCase());
      if (i == null) throw ApiExceptions.invalid("Column '{0}' is not a column of {1}.", name, table.getName());
      return row[i];
    }
  }
}
