package TelraRia;

/**
 * The kind of a SQL statement.
 */
public enum StatementType {
  /**
   * For EXEC, getTableName gives the procedure name.
   */
  SELECT, INSERT, UPDATE, DELETE, EXEC
}
