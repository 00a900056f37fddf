package TelraRia;

/**
 * Rewrites table references, keeping only their own parts.
 */
final class ColumnRewriter implements TableRewriteRule {
    /**
     * Rebuilds the table from its name parts and alias; table-valued functions
     * also keep their parameters.
     *
     * @param oT Table to rewrite
     * @param oClause The clause the table is part of
     * @return A new {@code SelectBuilder} for the table
     */
    @Override
    public SelectBuilder rewrite(SelectBuilder oT, ClauseKind oClause) {

        // Only table-valued functions carry parameters; dropping them here would change the call.
        if (ClauseKind.TVF == oClause) {
            return SelectBuilder.builder(oT.getCatalog(), oT.getSchema(), oT.getName())
                .parameters(oT.getParameters())
                .alias(oT.getAlias())
                .build();
        } else {
            // Only catalog, schema, name and alias survive. Any other state on the table is not
            // copied.
            return SelectBuilder.builder(oT.getCatalog(), oT.getSchema(), oT.getName())
                .alias(oT.getAlias())
                .build();
        }
    }

    /**
     * Keeps every table that is not part of a join.
     *
     * @param gT Table to analyze
     * @param oClause Clause this table is part of
     * @return True if must be retained, otherwise false
     */
    @Override
    public boolean shouldKeep(SelectBuilder gT, ClauseKind oClause) {
        // Tables that appear as join parts are dropped. Every other clause keeps its table.
        return ClauseKind.JoinPart != oClause;
    }

    /**
     * Allows every table.
     *
     * @param gT Table
     * @param oClause Clause this table is part of
     * @return Always true
     */
    @Override
    public boolean isAllowed(SelectBuilder gT, ClauseKind oClause) {
        // No table is ever rejected by this rule.
        return true;
    }
}
