package TelraRia;

/**
 * Where a table stands in a statement: FROM, a part of a join, or a table-valued function.
 */
public enum ClauseKind {
  /**
   * ordinal() follows this declaration order, so reordering the constants changes it.
   */
  From, JoinPart, TVF
}
