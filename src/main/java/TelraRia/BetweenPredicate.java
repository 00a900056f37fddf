package TelraRia;

/**
 * A column compared with values: "expression operator from" (such as Name = 'x', Id IN (1, 2),
 * Name LIKE 'C%' or Name IS NULL), or a range with an upper bound "to" (from &lt;= expression &lt;= to).
 */
public class BetweenPredicate extends Predicate {
  private final Expression expression;
  private final ComparisonOperator operator;
  private final boolean negation;
  private final Expression from;
  private final Expression to;

  public BetweenPredicate(ColumnExpression column, ComparisonOperator operator, ExpressionRef value) {
    this(column, operator, false, value, null);
  }

  public BetweenPredicate(Expression expression, ComparisonOperator operator, boolean negation, Expression from, Expression to) {
    this.expression = expression;
    this.operator = operator;
    this.negation = negation;
    this.from = from;
    this.to = to;
  }

  public Expression getExpression() {
    return expression;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public boolean getNegation() {
    return negation;
  }

  public Expression getFrom() {
    return from;
  }

  public Expression getTo() {
    return to;
  }

  @Override
  public Boolean evaluate(RowScope row) throws ScalarFunctionException {
    Object v = expression.evaluate(row);
    Boolean r = Boolean.TRUE;
    // With an upper bound, from is the lower bound and is compared with >=. Otherwise the given
    // operator applies.
    if (from != null) r = Values.apply(v, to == null ? operator : ComparisonOperator.BIGGER_EQUAL, from.evaluate(row));
    // The upper bound is skipped once the lower one is false. A false bound wins over an unknown
    // (null) one.
    if (to != null && !Boolean.FALSE.equals(r)) {
      Boolean upper = Values.apply(v, ComparisonOperator.SMALLER_EQUAL, to.evaluate(row));
      r = Boolean.FALSE.equals(upper) ? Boolean.FALSE : r == null || upper == null ? null : Boolean.TRUE;
    }
    // An unknown result stays null under NOT; only a definite result is negated.
    return r == null || !negation ? r : Boolean.valueOf(!r);
  }
}
