package TelraRia;

/**
 * UPDATE table SET column = value, ... WHERE ...: the columns hold the values as AliasedColumns.
 */
public class SqlUpdate extends SqlStatement {
  public SqlUpdate(String sql) {
    super(sql);
  }

  @Override
  public StatementType getType() {
    // The kind comes from the class, not from the SQL text.
    return StatementType.UPDATE;
  }
}
