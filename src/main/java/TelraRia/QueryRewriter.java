package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a SELECT in place: its tables, select items and WHERE. A step returning null drops
 * the part: a select item, or a condition (an AND keeps its other side).
 */
abstract class QueryRewriter {
  /** The SELECT being rewritten. */
  protected SelectList query;

  void rewriteQuery(SqlQuery sqlQuery) throws Exception {
    query = sqlQuery.getSelect();
    List<TableName> tables = new ArrayList<TableName>();
    for (TableName t : query.getTables()) tables.add(rewriteQuerySpec(t));
    query.setTables(tables);
    ColumnList<ColumnReference> columns = new ColumnList<ColumnReference>();
    for (ColumnReference c : query.getColumns()) {
      Expression e = rewriteExpression(c);
      if (e instanceof ColumnReference) columns.add((ColumnReference)e);
    }
    query.setColumns(columns);
    if (query.getWhere() != null) query.setWhere(rewriteExpression(query.getWhere()));
  }

  /** Rewrites a table of the FROM clause; the same table in this base. */
  protected TableName rewriteQuerySpec(TableName querySpec) throws Exception {
    return querySpec;
  }

  /** Rewrites a condition: the operands of NOT and of a plain-value condition; others stay. */
  protected Predicate rewritePredicate(Predicate predicate) throws Exception {
    if (predicate instanceof NotPredicate) {
      Expression operand = rewriteExpression(((NotPredicate)predicate).getOperand());
      return operand == null ? null : operand == ((NotPredicate)predicate).getOperand() ? predicate : new NotPredicate(operand);
    }
    if (predicate instanceof DeferredPredicate) {
      Expression condition = rewriteExpression(((DeferredPredicate)predicate).getCondition());
      return condition == null ? null : condition == ((DeferredPredicate)predicate).getCondition() ? predicate : new DeferredPredicate(condition);
    }
    return predicate;
  }

  /** Rewrites a select item or operand; the same item in this base. */
  protected ColumnReference rewriteColumnReference(ColumnReference columnReference) throws Exception {
    return columnReference;
  }

  /** Rewrites any expression: conditions through rewritePredicate, items through rewriteColumnReference. */
  protected Expression rewriteExpression(Expression expression) throws Exception {
    if (expression instanceof Predicate) return rewritePredicate((Predicate)expression);
    if (expression instanceof ColumnReference) return rewriteColumnReference((ColumnReference)expression);
    return expression;
  }
}
