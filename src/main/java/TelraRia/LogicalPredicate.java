/*
 * Combines two conditions with SQL three-valued logic, in which null means unknown.
 */
package TelraRia;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalPredicate extends Predicate {
  private final Expression left;
  private final LogicalOperator operator;
  private final Expression right;

  public LogicalPredicate(Expression left, LogicalOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  @Override
  public Boolean evaluate(RowScope row) throws ScalarFunctionException {
    Boolean l = test(left, row);
    // Short-circuits: AND with false on the left, or OR with true on the left, skips the right
    // side.
    if (operator == LogicalOperator.And && Boolean.FALSE.equals(l)) return false;
    if (operator == LogicalOperator.Or && Boolean.TRUE.equals(l)) return true;
    Boolean r = test(right, row);
    // For AND, false wins, and otherwise any unknown gives null: null AND true is null, and null
    // AND false is false.
    if (operator == LogicalOperator.And) return Boolean.FALSE.equals(r) ? Boolean.FALSE : l == null || r == null ? null : Boolean.TRUE;
    // For OR, true wins, and otherwise any unknown gives null: null OR false is null.
    if (operator == LogicalOperator.Or) return Boolean.TRUE.equals(r) ? Boolean.TRUE : l == null || r == null ? null : Boolean.FALSE;
    // Reached for an Unknown or null operator, after both sides have been evaluated.
    throw ApiExceptions.invalid("The logical operator is missing.");
  }
}
