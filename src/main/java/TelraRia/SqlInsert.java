package TelraRia;

/**
 * INSERT INTO table (columns) VALUES (values): the columns hold the values as AliasedColumns.
 */
public class SqlInsert extends SqlStatement {
  public SqlInsert(String sql) {
    super(sql);
  }

  /**
   * Every INSERT is reported to the engine under this statement type.
   */
  @Override
  public StatementType getType() {
    return StatementType.INSERT;
  }
}
