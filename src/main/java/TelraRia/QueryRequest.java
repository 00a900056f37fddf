package TelraRia;

import java.util.HashMap;
import java.util.Map;

/**
 * A SELECT to execute: the connection, the parsed query, and where the table's rows come from.
 */
public abstract class QueryRequest implements TableSource {
  private final ConnectionConfig connection;
  private final SqlQuery query;

  protected QueryRequest(ConnectionConfig connection, SqlQuery query) {
    this.connection = connection;
    this.query = query;
  }

  public ConnectionConfig getConnection() {
    return connection;
  }

  public SqlQuery getQuery() {
    return query;
  }

  /**
   * The table's rows for the query the service is asked (without the clauses deferred to the
   * driver): all columns, typed as the table declares them.
   */
  public abstract QueryResult fetch(SqlQuery serviceQuery) throws Exception;

  /**
   * The WHERE col = value conditions (lower-cased names) the table's script takes as inputs and
   * pseudo columns (such as a report's DateRangeType): each holds for every row, which has the given
   * value. A table without a script takes none.
   */
  public Map<String, String> getTakenInputs(SelectList select) throws Exception {
    return new HashMap<String, String>();
  }
}
