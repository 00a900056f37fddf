package TelraRia;

/**
 * A parsed statement as the request builders read it: its table, condition and columns (the
 * select items, or the columns set by INSERT / UPDATE, or the parameters of EXEC).
 */
public interface Statement extends StatementNode {
  String getTableName();

  ColumnList<ColumnReference> getColumns();
}
