package TelraRia;

/**
 * A SELECT put together in code from parts of another statement; sql is its text when known.
 */
public class SelectStatementNode extends SelectStatement {
  /**
   * Its parts are filled in afterwards through the SelectList setters.
   */
  public SelectStatementNode(String sql) {
    super(sql);
  }
}
