package TelraRia;

/**
 * A parsed statement or part of one that a query handler is asked to take.
 */
public interface QueryNode {
  /** The SQL text of the node. */
  String toSqlString();
}
