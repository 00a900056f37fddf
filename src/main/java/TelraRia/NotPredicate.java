/*
 * Negates the truth value of its operand for a row; an unknown (null) result stays null, as in SQL
 * three-valued logic.
 */
package TelraRia;

/**
 * NOT condition.
 */
public class NotPredicate extends Predicate {
  private final Expression operand;

  public NotPredicate(Expression operand) {
    this.operand = operand;
  }

  public Expression getOperand() {
    return operand;
  }

  @Override
  public Boolean evaluate(RowScope row) throws ScalarFunctionException {
    Boolean v = test(operand, row);
    return v == null ? null : !v;
  }
}
