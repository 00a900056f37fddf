package TelraRia;

/**
 * The select item table.*: every column of one table.
 */
public class TableWildcard extends WildcardColumn {
  public TableWildcard(SelectBuilder table) {
    // The table whose columns are selected is passed to WildcardColumn.
    super(table);
  }
}
