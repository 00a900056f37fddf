package TelraRia;

import java.util.Map;

/**
 * A query to run with its parameter values, where its rows come from (null for the catalog), its
 * options, and the connection it runs on.
 */
public class StatementRequest {
  private final SqlQuery query;
  private final Object[] parameters;
  private final TableSource source;
  private final Map<String, String> options;
  /**
   * Neither constructor sets this, so it stays null until setContext is called.
   */
  private ConnectionConfig context;
  /**
   * Only the two-argument constructor sets this. Otherwise it stays 0, which means all rows.
   */
  private int maxRows;

  public StatementRequest(SqlQuery query, Object[] parameters, TableSource source, Map<String, String> options) {
    this.query = query;
    this.parameters = parameters;
    this.source = source;
    this.options = options;
  }

  /** A query with no parameters whose result is cut after maxRows rows (0: all). */
  public StatementRequest(SqlQuery query, int maxRows) {
    // Parameters, source and options are null here, so readers of this request must allow for
    // null.
    this(query, null, null, null);
    this.maxRows = maxRows;
  }

  public SqlQuery getQuery() {
    return query;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public Object[] getParameters() {
    return parameters;
  }

  public Map<String, String> getOptions() {
    return options;
  }

  public ConnectionConfig getContext() {
    return context;
  }

  public void setContext(ConnectionConfig context) {
    this.context = context;
  }
}
