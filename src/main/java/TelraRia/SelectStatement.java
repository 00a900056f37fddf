package TelraRia;

/**
 * A parsed SELECT statement.
 */
public class SelectStatement extends SelectList {
  /**
   * Starts with no ORDER BY items and with LIMIT and OFFSET of -1.
   */
  public SelectStatement(String sql) {
    super(sql);
  }
}
