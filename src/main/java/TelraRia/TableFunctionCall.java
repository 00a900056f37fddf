package TelraRia;

/**
 * A table-valued function applied to a table, f(column, ...); calls can be chained.
 */
public class TableFunctionCall {
  private final FunctionExpression function;
  private final TableFunctionCall next;

  public TableFunctionCall(FunctionExpression function, TableFunctionCall next) {
    this.function = function;
    this.next = next;
  }

  public FunctionExpression getFunction() {
    return function;
  }

  /** The call applied after this one; null for the last. */
  public TableFunctionCall getNext() {
    return next;
  }

  /** True when the column is the first argument of this call or of one after it. */
  public boolean references(ColumnReference column, boolean ignoreCase) {
    // The walk starts at this call and follows next to the end of the chain.
    for (TableFunctionCall c = this; c != null; c = c.next) {
      // Calls with no arguments are skipped.
      if (c.function.getArguments().isEmpty()) continue;
      ColumnReference arg = c.function.getArguments().get(0);
      // Only a first argument that is a ColumnExpression can match. A column with a null name
      // never matches.
      if (arg instanceof ColumnExpression && column.getName() != null
          && (ignoreCase ? column.getName().equalsIgnoreCase(arg.getName()) : column.getName().equals(arg.getName()))) {
        return true;
      }
    }
    return false;
  }
}
