package TelraRia;

/**
 * A comparison of two expressions that are not a plain column and value, such as ATAN(x) &gt; 1;
 * the driver evaluates it. The quantifier is ANY, SOME or ALL before a list, else null.
 */
public class ComparisonPredicate extends Predicate {
  private final Expression left;
  private final ComparisonOperator operator;
  private final Expression right;
  private final String quantifier;

  public ComparisonPredicate(Expression left, ComparisonOperator operator, Expression right, String quantifier) {
    this.left = left;
    this.operator = operator;
    this.right = right;
    this.quantifier = quantifier;
  }

  public Expression getLeft() {
    return left;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  public String getQuantifier() {
    return quantifier;
  }

  /** The condition to evaluate for this comparison: the comparison itself. */
  public Expression getCondition() {
    return this;
  }

  @Override
  public Boolean evaluate(RowScope row) throws ScalarFunctionException {
    Object l = left.evaluate(row);
    // A missing right side is evaluated as null.
    Object r = right == null ? null : right.evaluate(row);
    // With no quantifier, or a right side that is not a list, this is one plain comparison.
    if (quantifier == null || !(r instanceof java.util.List)) return Values.apply(l, operator, r);
    // ANY / SOME: true when one item matches; ALL: false when one item fails; else unknown on a NULL.
    boolean all = quantifier.equals("ALL");
    // ALL starts true and ANY or SOME starts false, so an empty list gives true for ALL and false
    // otherwise. Any quantifier other than "ALL" acts as ANY.
    Boolean result = all;
    for (Object item : (java.util.List<?>)r) {
      Boolean b = Values.apply(l, operator, item);
      // A null item result makes the answer unknown unless a later item decides it.
      if (b == null) result = null;
      else if (b != all) return b;
    }
    return result;
  }
}
