/*
 * Reads the arguments of table-valued function calls and rewrites a statement so those calls can
 * be evaluated. The first argument names an input column, the optional second is a constant root
 * path and the optional third holds constant flags. addArgumentColumns clones the query and runs
 * ArgumentColumnStripper over the clone, which removes the call from the table spec and drops
 * references and predicates on argument columns. It then records how many select columns remain
 * and appends each call's first argument as an aliased column. The stripper keeps the call it
 * removed, so argument columns are still recognised later in the same rewrite.
 */
package TelraRia;

/**
 * @hidden
 */
class TableFunctionArgs {
  public static Expression getFirstArgument(TableFunctionCall tableFunctionCall) throws Exception {
    return getArgument(tableFunctionCall, 0);
  }

  public static String getRootPath(TableFunctionCall tableFunctionCall) throws Exception {
    // Index 1 holds the root path; a missing argument yields null, while a non-constant one fails
    // with an error naming RootPath and the function.
    Expression arg = getArgument(tableFunctionCall, 1);
    if (arg != null) {
      if (arg.isConstant()) {
        return arg.getValue().asString("");
      }
      throw ApiExceptions.create("Argument '{0}' to table-valued function '{1}' must be a constant expression.", "RootPath", getFunctionName(tableFunctionCall));
    }
    return null;
  }

  public static int getFlags(TableFunctionCall tableFunctionCall) throws Exception {
    // Index 2 holds the flags; with no third argument the result is 0, and a non-constant argument
    // fails, so fn(col, 'x', 4) yields 4.
    Expression arg = getArgument(tableFunctionCall, 2);
    if (arg != null) {
      if (arg.isConstant()) {
        return arg.getValue().asInt(0);
      }
      throw ApiExceptions.create("Argument '{0}' to table-valued function '{1}' must be a constant expression.", "Flags", getFunctionName(tableFunctionCall));
    }
    return 0;
  }

  public static Expression getArgument(TableFunctionCall tableFunctionCall, int index) {
    FunctionExpression function = tableFunctionCall.getFunction();
    // An index past the end returns null instead of throwing, which lets the optional-argument
    // readers treat a short list as absent.
    if (function.getArguments().size() > index) {
      return function.getArguments().get(index);
    }
    return null;
  }

  public static String getFunctionName(TableFunctionCall tableFunctionCall) {
    return tableFunctionCall.getFunction().getName();
  }


  public static StatementRequest addArgumentColumns(StatementRequest request, final int[] rowsetCount) throws Exception {
    // A clone is rewritten so the caller's query keeps its table function; the original is read
    // again below to find each call.
    SqlQuery query = request.getQuery().clone();

    new ArgumentColumnStripper().rewriteQuery(query);
    
    // rowsetCount[0] tells the caller where the appended columns start; with 3 remaining columns
    // and two chained calls, __ca__1 and __ca__2 land at positions 4 and 5.
    rowsetCount[0] = query.getSelect().getColumns().size();

    query = appendArgumentColumns(request.getQuery(), query);
    // This constructor does not take the context, so it is copied over afterwards.
    StatementRequest retval = new StatementRequest(query, request.getParameters(), null, request.getOptions());
    retval.setContext(request.getContext());
    return retval;
  }

  private static SqlQuery appendArgumentColumns(SqlQuery original, SqlQuery rewritten) throws Exception {
    SelectList selectList = rewritten.getSelect();
    // Calls come from the original query because the stripper has already cleared them from the
    // rewritten one.
    TableFunctionCall tableFunctionCall = original.getSelect().getTable().getTableFunction();
    ColumnList columns = selectList.getColumns();
    int i = 0;
    while (tableFunctionCall != null) {
      // Incrementing before use numbers the aliases from 1, one per call in chain order.
      i++;
      Expression arg = getFirstArgument(tableFunctionCall);

      if (arg == null) {
        throw ApiExceptions.create("Table-valued function '{0}' requires a column reference as the first argument.", getFunctionName(tableFunctionCall));
      }
      columns.add(aliasExpression(arg, "__ca__" + i));

      tableFunctionCall = tableFunctionCall.getNext();
    }
    selectList.setColumns(columns);

    return new SqlQuery(selectList);
  }

  /**
   * Rebuilds the expression as the same kind of node with the new alias, keeping its table, name,
   * arguments, modifier or type. Derived tables, expression refs and constants are wrapped as a
   * ref, aliased column or wrapped value; any other type raises a core error.
   */
  private static ColumnReference aliasExpression(Expression expression, String alias) throws Exception {
    if (expression instanceof ColumnExpression) {
      ColumnExpression columnExpr = (ColumnExpression)expression;
      return new ColumnExpression(columnExpr.getTable(), columnExpr.getName(), alias, columnExpr.getDataType());
    }

    if (expression instanceof AliasedColumn) {
      AliasedColumn aliasedColumn = (AliasedColumn)expression;
      return new AliasedColumn(alias, (ExpressionRef)aliasedColumn.getExpression());
    }

    if (expression instanceof ComputedColumn) {
      ComputedColumn computedColumn = (ComputedColumn)expression;
      return new ComputedColumn(computedColumn.getName(), alias, computedColumn.getArguments(), true, computedColumn.getModifier(), computedColumn.getWindowSpec());
    }

    if (expression instanceof FunctionExpression) {
      FunctionExpression functionExpression = (FunctionExpression)expression;
      return new FunctionExpression(functionExpression.getName(), alias, functionExpression.getArguments(), true, functionExpression.getModifier());
    }

    if (expression instanceof DerivedTableRef) {
      DerivedTableRef derivedTableRef = (DerivedTableRef)expression;
      return new DerivedTableRef(alias, derivedTableRef.getDerivedTable());
    }

    if (expression instanceof DerivedTable) {
      DerivedTable derivedTable = (DerivedTable)expression;
      return new DerivedTableRef(alias, derivedTable);
    }

    if (expression instanceof ExpressionRef) {
      ExpressionRef expressionRef = (ExpressionRef)expression;
      return new AliasedColumn(alias, expressionRef);
    }

    if (expression instanceof ConstantValue) {
      ConstantValue constantValue = (ConstantValue)expression;
      return new WrappedValue(alias, constantValue);
    }

    throw ExceptionFactory.create(ErrorCategory.CORE, "Invalid expression type");
  }

  static class ArgumentColumnStripper extends QueryRewriter {
    /**
     * Set when rewriteQuerySpec removes a table function, and null while the query has none.
     */
    private TableFunctionCall strippedCall;

    private ArgumentColumnStripper() {
    }

    @Override
    protected TableName rewriteQuerySpec(TableName querySpec) throws Exception {
      // Remembers the call before clearing it, so findTableFunction can still match columns after
      // the table spec no longer carries it.
      if (querySpec.hasTableFunction()) {
        strippedCall = querySpec.getTableFunction();
        // Copies every part of the table spec except the table function and table source, which
        // are both cleared.
        return TableName.builder(querySpec.getCatalog(), querySpec.getSchema(), querySpec.getName())
            .alias(querySpec.getAlias())
            .withColumnAliases(querySpec.getColumnAliases())
            .withHints(querySpec.getHints())
            .withJoins(querySpec.getJoins())
            .withOptions(querySpec.getOptions())
            .withTableFunction(null)
            .withTableSource(null)
            .build();
      }

      return querySpec;
    }

    /**
     * Returning null removes the predicate. Only the left side of a comparison and the parts of
     * BETWEEN are rewritten, and unchanged predicates go to the base rewriter; argcol > 5 loses
     * its left side and is dropped.
     */
    @Override
    protected Predicate rewritePredicate(Predicate predicate) throws Exception {
      if (predicate instanceof LogicalPredicate) {
        return rewriteLogicalPredicate((LogicalPredicate)predicate);
      }
      
      if (predicate instanceof ComparisonPredicate) {
        ComparisonPredicate comparisonPredicate = (ComparisonPredicate)predicate;
        Expression left = rewriteExpression(comparisonPredicate.getLeft());
        if (left == null) {
          return null;
        }
        if (left != comparisonPredicate.getLeft()) {
          return new ComparisonPredicate(left, comparisonPredicate.getOperator(), comparisonPredicate.getRight(), comparisonPredicate.getQuantifier());
        }
      } else if (predicate instanceof BetweenPredicate) {
        BetweenPredicate betweenPredicate = (BetweenPredicate)predicate;
        Expression left = rewriteExpression(betweenPredicate.getExpression());
        // With no lower bound, the upper bound is kept as is and the predicate is dropped only if
        // its tested expression is removed.
        if (betweenPredicate.getFrom() == null) {
          if (left == null) {
            return null;
          }
          if (left != betweenPredicate.getExpression()) {
            return new BetweenPredicate(left, betweenPredicate.getOperator(), betweenPredicate.getNegation(), null, betweenPredicate.getTo());
          }
        } else {
          // Here it is dropped when the tested expression or the lower bound is removed, and
          // rebuilt when any of the three changed.
          Expression from = rewriteExpression(betweenPredicate.getFrom());
          Expression to = rewriteExpression(betweenPredicate.getTo());
          if (left == null || from == null) {
            return null;
          }
          if (left != betweenPredicate.getExpression() ||
              from != betweenPredicate.getFrom() ||
              to != betweenPredicate.getTo()) {
            return new BetweenPredicate(left, betweenPredicate.getOperator(), betweenPredicate.getNegation(), from, to);
          }
        }
      }

      return super.rewritePredicate(predicate);
    }

    /**
     * For example, a = 1 AND argcol = 2 reduces to a = 1, while the same pair joined by OR is
     * dropped entirely.
     */
    private Predicate rewriteLogicalPredicate(LogicalPredicate logicalPredicate) throws Exception {
      Expression left = rewriteExpression(logicalPredicate.getLeft());
      Expression right = rewriteExpression(logicalPredicate.getRight());

      // Dropping either side is only safe when the operator is 'AND'
      if ((left == null || right == null) && logicalPredicate.getOperator() != LogicalOperator.And) {
        return null;
      }

      // The surviving side is kept only when it is itself a predicate; otherwise the whole
      // condition goes.
      if (left == null) {
        if (right instanceof Predicate) {
          return (Predicate)right;
        }
        return null;
      }

      if (right == null) {
        if (left instanceof Predicate) {
          return (Predicate)left;
        }
        return null;
      }

      if (left != logicalPredicate.getLeft() || right != logicalPredicate.getRight()) {
        return new LogicalPredicate(left, logicalPredicate.getOperator(), right);
      }

      return logicalPredicate;
    }

    @Override
    protected ColumnReference rewriteColumnReference(ColumnReference columnReference) throws Exception {
      if (isArgumentColumn(columnReference)) {
        return null;
      }

      return columnReference;
    }

    private boolean isArgumentColumn(ColumnReference columnReference) {
      // Only ColumnExpression references are matched against the call; every other kind is kept.
      if (columnReference instanceof ColumnExpression) {
        TableFunctionCall call = findTableFunction();

        if (call != null) {
          return call.references(columnReference, true);
        }
      }

      return false;
    }

    /**
     * Prefers a call still on the current query and falls back to the stripped one, so matching
     * works before and after rewriteQuerySpec.
     */
    private TableFunctionCall findTableFunction() {
      TableFunctionCall call = query.getTable().getTableFunction();
      if (call != null) {
        return call;
      }
      return strippedCall;
    }
  }
}
