package TelraRia;

/**
 * Rewrites expressions, remapping tables by position and replacing INDEXOF with INSTR.
 */
public class InstrRewriter extends ExpressionRewriter {
    /**
     * Starts at -1 until the constructor stores the position passed to mapTable.
     */
    private int position = -1;
    private boolean keepQualifier = false;

    /**
     * Constructor taking an analysis to operate within.
     *
     * @param oAnalysis Analysis to bind to with mappings
     * @param position Position used to remap tables
     */
    public InstrRewriter(QueryAnalysis oAnalysis, int position, boolean includeBrackets, boolean replaceUnderscores) {
        super(oAnalysis, includeBrackets, replaceUnderscores);
        this.position = position;
    }

    /**
     * When false, a non-empty qualifier of a field is cleared.
     *
     * @param flag Whether to keep the qualifier
     */
    public void setKeepQualifier(boolean flag) {
        this.keepQualifier = flag;
    }

    /**
     * Remaps the table of column references and rewrites INDEXOF as INSTR minus one.
     *
     * @param oRef Expression to rewrite
     * @return Expression which may be rewritten for a function
     * @throws Exception If there were exceptions traversing the graph
     */
    @Override
    protected ColumnReference rewriteExpression(ColumnReference oRef) throws Exception {
        // Only column expressions with a table are remapped. A new reference is built only when
        // mapTable returned a different table.
        if (oRef instanceof ColumnExpression && oRef.getTable() != null) {
            SelectBuilder oT = oRef.getTable();
            SelectBuilder oNT = QueryAnalysis.mapTable(oT, this.position);

            if (oNT != oT) {
                if (oRef instanceof TableWildcard) {
                    oRef = new TableWildcard(oNT);
                } else if (oRef.hasAlias()) {
                    oRef = new ColumnExpression(oNT, oRef.getName(), oRef.getAlias(), oRef.getDataType());
                } else {
                    oRef = new ColumnExpression(oNT, oRef.getName(), oRef.getDataType());
                }
            }
        } else if (oRef instanceof FunctionExpression) {
            FunctionExpression oFE = (FunctionExpression) oRef;
            if (StringUtil.equalsIgnoreCase(oFE.getName(), "INDEXOF")) {
                FunctionExpression oIndexOf = new FunctionExpression("INSTR", oFE.getAlias(),
                      ((FunctionExpression) super.rewriteExpression(oFE)).getArguments(), oFE.hasAlias(), oFE.getModifier());
                // INDEXOF is zero-based and INSTR one-based, so one is subtracted. A match at
                // INSTR 3 gives INDEXOF 2, and no match gives 0 - 1 = -1.
                return new DerivedTableRef(oFE.getAlias(), new DerivedTable(Operator.MINUS, oIndexOf, new ExpressionRef(ValueType.NUMBER, "1")));
            }
        }

        return super.rewriteExpression(oRef);
    }

    /**
     * Rewrites tables with positions assigned.
     *
     * @param oT Table to rewrite
     * @return Result of the base rewrite of the remapped table
     * @throws Exception If there were exceptions at the analysis layer. This may be passed on.
     */
    @Override
    protected SelectBuilder rewriteTable(SelectBuilder oT) throws Exception {
        SelectBuilder oNT = QueryAnalysis.mapTable(oT, this.position);

        if (oNT != oT) {
            return super.rewriteTable(oNT);
        }
        return super.rewriteTable(oT);
    }

    /**
     * Rewrites INDEXOF in the condition as INSTR minus one.
     *
     * @param oWhere Where to focus rewriting
     * @return Altered expression
     * @throws Exception If there is an error updating the condition
     */
    @Override
    protected Expression rewriteCondition(Expression oWhere) throws Exception {
        if (oWhere instanceof FunctionExpression) {
            FunctionExpression oFE = (FunctionExpression) oWhere;
            if (StringUtil.equalsIgnoreCase(oFE.getName(), "INDEXOF")) {
                FunctionExpression oIndexOf = new FunctionExpression("INSTR", oFE.getAlias(),
                      ((FunctionExpression) super.rewriteExpression(oFE)).getArguments(), oFE.hasAlias(), oFE.getModifier());

                // Same conversion as for column references, but returned as a condition rather
                // than wrapped in DerivedTableRef.
                return new DerivedTable(Operator.MINUS, oIndexOf, new ExpressionRef(ValueType.NUMBER, "1"));
            }
        }

        return super.rewriteCondition(oWhere);
    }

    /**
     * Clears the qualifier if needed and turns true/false of bit fields into 1/0.
     *
     * @param oField Field to analyze
     * @return field of same or different value
     * @throws Exception If the base rewrite fails
     */
    @Override
    protected FieldLiteral rewriteField(FieldLiteral oField) throws Exception {
        // Mutates the field in place, so the caller's object loses its qualifier too.
        if (!this.keepQualifier && !StringUtil.isEmpty(oField.qualifier)) {
            oField.qualifier = "";
        }
        // Only the literal values true and false are converted, case-insensitively. Other bit
        // values pass through unchanged.
        if (!StringUtil.isEmpty(oField.dataType) && StringUtil.equalsIgnoreCase(oField.dataType, "bit")) {
            if (StringUtil.equalsIgnoreCase(oField.value, "true")) {
                oField.value = "1";
            } else if (StringUtil.equalsIgnoreCase(oField.value, "false")) {
                oField.value = "0";
            }
        }
        return super.rewriteField(oField);
    }
}
