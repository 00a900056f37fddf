package TelraRia;

/**
 * A rule applied to each table reference of a statement when it is rewritten.
 */
interface TableRewriteRule {
  /** The table to use in place of this one. */
  SelectBuilder rewrite(SelectBuilder table, ClauseKind clause);

  /** True when the table stays in the statement. */
  boolean shouldKeep(SelectBuilder table, ClauseKind clause);

  /** True when the table may be used at all. */
  boolean isAllowed(SelectBuilder table, ClauseKind clause);
}
