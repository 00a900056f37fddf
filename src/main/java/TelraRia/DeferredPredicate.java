package TelraRia;

/**
 * A plain value used as a condition (a function call or a column in WHERE); always evaluated by
 * the driver.
 */
public class DeferredPredicate extends Predicate {
  private final Expression condition;

  public DeferredPredicate(Expression condition) {
    this.condition = condition;
  }

  public Expression getCondition() {
    return condition;
  }

  @Override
  public Boolean evaluate(RowScope row) throws ScalarFunctionException {
    // The row's outcome comes from testing the wrapped condition's value through the inherited
    // test.
    return test(condition, row);
  }
}
