/*
 * Holds DELETE statement text and reports its statement type as DELETE.
 */
package TelraRia;

/**
 * DELETE FROM table WHERE ...
 */
public class SqlDelete extends SqlStatement {
  public SqlDelete(String sql) {
    super(sql);
  }

  @Override
  public StatementType getType() {
    return StatementType.DELETE;
  }
}
