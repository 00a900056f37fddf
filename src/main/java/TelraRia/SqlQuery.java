package TelraRia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed SQL statement with its ? parameters, as the engine and the request handlers get it.
 */
public class SqlQuery implements Cloneable {
  private final String sql;
  private SqlStatement statement;
  private List<ExpressionRef> parameters;
  /** Values the statement hands to the operations as objects, not text (such as "stream:FileStream"). */
  private final Map<String, Object> objects = new HashMap<String, Object>();
  /**
   * Set only when LIMIT or OFFSET was a ?; literal counts live in the select.
   */
  ExpressionRef limitRef;
  ExpressionRef offsetRef;

  public SqlQuery(SelectList select) {
    // The text is written from the select, and the query has no parameters.
    this(select.toSqlString(), select, new ArrayList<ExpressionRef>());
  }

  SqlQuery(String sql, SqlStatement statement, List<ExpressionRef> parameters) {
    this.sql = sql;
    this.statement = statement;
    this.parameters = parameters;
  }

  /** Parses one statement; a syntax error is a SQLSyntaxErrorException naming the position. */
  public static SqlQuery parse(String sql) throws SQLException {
    return new SqlParser(sql).parse();
  }

  /** A query whose text a RequestBuilder wrote for a database of its own; the text is not parsed. */
  public static SqlQuery fromRequest(String sql) {
    // Its statement is null, so getSelect returns null.
    return new SqlQuery(sql, null, new ArrayList<ExpressionRef>());
  }

  /** Binds the ? parameters by position (the first value to the first ?). */
  public void bind(Object[] values) throws SQLException {
    int n = values == null ? 0 : values.length;
    // Extra values are ignored; too few is state 07001.
    if (n < parameters.size()) {
      throw new SQLException("The statement has " + parameters.size() + " parameters but " + n + " values were given.", "07001");
    }
    // Each parameter takes the value at its own zero-based index.
    for (ExpressionRef p : parameters) p.bind(values[p.getParameterIndex()]);
    if (statement instanceof SelectList) {
      SelectList select = (SelectList)statement;
      // Each bind writes the bound count into the select, so binding again replaces the earlier
      // limit and offset.
      if (limitRef != null) select.setLimit(limitRef.getValue().asInt(-1));
      if (offsetRef != null) select.setOffset(offsetRef.getValue().asInt(-1));
    }
  }

  public String getSql() {
    return sql;
  }

  /** The values the statement hands to the operations as objects, by parameter name (the operations' params). */
  public Map<String, Object> getObjects() {
    return objects;
  }

  public SqlStatement getStatement() {
    return statement;
  }

  public StatementType getStatementType() {
    return statement.getType();
  }

  /** The SELECT; null for other statements. */
  public SelectList getSelect() {
    return statement instanceof SelectList ? (SelectList)statement : null;
  }

  /** A copy whose statement can be changed without changing this query. */
  @Override
  public SqlQuery clone() {
    try {
      // super.clone shares the objects map with this query.
      SqlQuery c = (SqlQuery)super.clone();
      c.statement = statement.copy();
      // The list is new but holds the same ExpressionRef objects as this query.
      c.parameters = new ArrayList<ExpressionRef>(parameters);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
