package TelraRia;

/**
 * The row an expression is evaluated over: its column values by name.
 */
public interface RowScope {
  /** A scope without columns, for expressions outside any table. */
  RowScope EMPTY = (table, name) -> {
    // Every column reference fails here, so a column in a table-less statement is reported with
    // its name.
    throw ApiExceptions.invalid("Column '{0}' is not valid here: the statement has no table.", name);
  };

  /** The value of a column; table is the qualifier written in SQL or null. */
  Object getColumnValue(String table, String name) throws ApiException;
}
