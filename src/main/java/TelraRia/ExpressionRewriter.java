/*
 * Walks a parsed SELECT and puts new expression nodes in place of the old ones. rewriteQuery
 * drives the walk: select items go through rewriteExpression, SelectBuilder tables through
 * rewriteTable, and WHERE plus each ORDER BY expression through rewriteCondition. rewriteCondition
 * recurses through logical, NOT, deferred, comparison and BETWEEN nodes and hands any
 * ColumnReference back to rewriteExpression. Only after an item's parts are rebuilt does
 * canRewrite decide whether rewrite replaces the item itself, so a rule always sees arguments and
 * operands that are already rewritten.
 */
package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a statement's expressions bottom-up: select items, tables, WHERE and ORDER BY. A rule
 * rewrites the items canRewrite accepts; subclasses may also override the rewrite steps.
 * includeBrackets writes column names as [name]; replaceUnderscores writes their underscores as blanks.
 */
public abstract class ExpressionRewriter {
  private final boolean includeBrackets;
  private final boolean replaceUnderscores;

  protected ExpressionRewriter() {
    this(null, false, false);
  }

  protected ExpressionRewriter(QueryAnalysis analysis, boolean includeBrackets, boolean replaceUnderscores) {
    this.includeBrackets = includeBrackets;
    this.replaceUnderscores = replaceUnderscores;
  }

  /** True when rewrite applies to the item; no item in this base. */
  public boolean canRewrite(ColumnReference exp) {
    return false;
  }

  /** The item a rule puts in place of one canRewrite accepts. */
  public Expression rewrite(ColumnReference exp) throws Exception {
    return exp;
  }

  /** Rewrites a SELECT in place. */
  public void rewriteQuery(SelectList select) throws Exception {
    // Each list is rebuilt in the same order and set back on the select as a whole.
    ColumnList<ColumnReference> columns = new ColumnList<ColumnReference>();
    for (ColumnReference c : select.getColumns()) columns.add(rewriteExpression(c));
    select.setColumns(columns);
    List<TableName> tables = new ArrayList<TableName>();
    // Only SelectBuilder entries go to rewriteTable; other table names are kept as they are.
    for (TableName t : select.getTables()) tables.add(t instanceof SelectBuilder ? rewriteTable((SelectBuilder)t) : t);
    select.setTables(tables);
    if (select.getWhere() != null) select.setWhere(rewriteCondition(select.getWhere()));
    ColumnList<OrderByItem> order = new ColumnList<OrderByItem>();
    for (OrderItem item : select.getOrderItems()) {
      // Every order item is cast to OrderByItem, so the select's order list must hold only those;
      // its expression goes through rewriteCondition, which also covers plain columns.
      order.add(((OrderByItem)item).withExpression(rewriteCondition(item.getExpression())));
    }
    select.setOrderBy(order);
  }

  /** Rewrites an item: its parts first, then the item itself when canRewrite accepts it. */
  protected ColumnReference rewriteExpression(ColumnReference ref) throws Exception {
    // Arguments are rewritten before the call, and name, alias, hasAlias and modifier are copied
    // onto the new node.
    if (ref instanceof FunctionExpression) {
      FunctionExpression f = (FunctionExpression)ref;
      ColumnList<ColumnReference> args = new ColumnList<ColumnReference>();
      for (ColumnReference a : f.getArguments()) args.add(rewriteExpression(a));
      ref = new FunctionExpression(f.getName(), f.getAlias(), args, f.hasAlias(), f.getModifier());
    } else if (ref instanceof DerivedTableRef) {
      DerivedTableRef d = (DerivedTableRef)ref;
      // The wrapper is rebuilt only when the result is still a DerivedTable; otherwise the
      // original DerivedTableRef stays.
      Expression e = rewriteCondition(d.getDerivedTable());
      if (e instanceof DerivedTable) ref = new DerivedTableRef(d.getAlias(), (DerivedTable)e);
    } else if (ref instanceof DerivedTable) {
      DerivedTable d = (DerivedTable)ref;
      // Operands are Expressions, so they go through rewriteCondition, which sends column
      // references back here.
      ref = new DerivedTable(d.getOperator(), rewriteCondition(d.getLeft()), rewriteCondition(d.getRight()));
    } else if (ref instanceof IntervalExpression) {
      IntervalExpression i = (IntervalExpression)ref;
      // Only the amount is rewritten; the unit expression is reused.
      ref = new IntervalExpression(rewriteExpression(i.getAmount()), i.getUnitExpression());
    } else if (ref instanceof ExpressionRef) {
      ExpressionRef r = (ExpressionRef)ref;
      if (r.isList()) {
        // Each IN value is passed to rewriteField, but the list node itself is kept.
        for (LiteralValue v : r.getValues()) rewriteField(v);
      } else {
        FieldLiteral f = rewriteField(r.getValue());
        // A new ExpressionRef is made only when rewriteField returns a different object that is a
        // LiteralValue; returning the same literal keeps the node.
        if (f != r.getValue() && f instanceof LiteralValue) ref = new ExpressionRef((LiteralValue)f);
      }
    } else if (ref instanceof ColumnExpression && !(ref instanceof WildcardColumn) && (includeBrackets || replaceUnderscores)) {
      String name = ref.getName();
      if (replaceUnderscores) name = name.replace('_', ' ');
      if (includeBrackets) name = "[" + name + "]";
      ref = new ColumnExpression(ref.getTable(), name, ref.getAlias(), ref.getDataType());
    }
    if (!canRewrite(ref)) return ref;
    Expression e = rewrite(ref);
    // A replacement must itself be a ColumnReference because it goes back into a column or
    // argument list; a predicate fails here.
    if (!(e instanceof ColumnReference)) throw ApiExceptions.invalid("{0} cannot be rewritten to a condition.", ref.getName());
    return (ColumnReference)e;
  }

  /** Rewrites a table reference; the same table in this base. */
  protected SelectBuilder rewriteTable(SelectBuilder table) throws Exception {
    return table;
  }

  /** Rewrites a condition or an operand of one. */
  protected Expression rewriteCondition(Expression e) throws Exception {
    if (e instanceof LogicalPredicate) {
      LogicalPredicate l = (LogicalPredicate)e;
      return new LogicalPredicate(rewriteCondition(l.getLeft()), l.getOperator(), rewriteCondition(l.getRight()));
    }
    if (e instanceof NotPredicate) return new NotPredicate(rewriteCondition(((NotPredicate)e).getOperand()));
    if (e instanceof DeferredPredicate) return new DeferredPredicate(rewriteCondition(((DeferredPredicate)e).getCondition()));
    if (e instanceof ComparisonPredicate) {
      ComparisonPredicate c = (ComparisonPredicate)e;
      return new ComparisonPredicate(rewriteCondition(c.getLeft()), c.getOperator(),
          c.getRight() == null ? null : rewriteCondition(c.getRight()), c.getQuantifier());
    }
    if (e instanceof BetweenPredicate) {
      BetweenPredicate b = (BetweenPredicate)e;
      Expression x = rewriteCondition(b.getExpression());
      Expression from = b.getFrom() == null ? null : rewriteCondition(b.getFrom());
      Expression to = b.getTo() == null ? null : rewriteCondition(b.getTo());
      // A non-negated BETWEEN over a column with one literal and no upper bound uses the
      // three-argument form; every other shape keeps its negation and both bounds.
      if (x instanceof ColumnExpression && from instanceof ExpressionRef && to == null && !b.getNegation()) {
        return new BetweenPredicate((ColumnExpression)x, b.getOperator(), (ExpressionRef)from);
      }
      return new BetweenPredicate(x, b.getOperator(), b.getNegation(), from, to);
    }
    // Column references go back to rewriteExpression; any other node is returned unchanged.
    if (e instanceof ColumnReference) return rewriteExpression((ColumnReference)e);
    return e;
  }

  /** Rewrites a literal; the same literal in this base. */
  protected FieldLiteral rewriteField(FieldLiteral field) throws Exception {
    return field;
  }
}
