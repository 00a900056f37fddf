package TelraRia;

/**
 * Where a table's rows come from for a query.
 */
public interface TableSource {
  /** The table's rows for the query: all columns, typed as the table declares them. */
  QueryResult fetch(SqlQuery query) throws Exception;
}
