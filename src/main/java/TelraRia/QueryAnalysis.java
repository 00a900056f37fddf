package TelraRia;

/**
 * The tables of a SELECT as the rewriters see them: a table is named by its position (alias
 * T&lt;position&gt;) when it has no alias of its own.
 */
public class QueryAnalysis {
  /** The table named for its position; the same table for a position below 0 or a table with an alias. */
  public static SelectBuilder mapTable(SelectBuilder table, int position) {
    if (position < 0 || table == null || table.getAlias() != null) return table;
    return TableName.builder(table.getCatalog(), table.getSchema(), table.getName()).parameters(table.getParameters())
        .alias("T" + position).build();
  }
}
