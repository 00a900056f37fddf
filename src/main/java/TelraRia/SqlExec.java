package TelraRia;

/**
 * EXEC procedure @p = v, ... or {call procedure(?, ...)}: the table is the procedure and the
 * columns hold the parameters as AliasedColumns (named ones by name, positional ones without a name).
 */
public class SqlExec extends SqlStatement {
  public SqlExec(String sql) {
    super(sql);
  }

  /**
   * Both EXEC procedure ... and {call procedure(...)} produce this statement type.
   */
  @Override
  public StatementType getType() {
    return StatementType.EXEC;
  }
}
