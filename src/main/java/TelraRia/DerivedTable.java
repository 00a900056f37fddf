/*
 * Binary arithmetic node: evaluation computes both operands over the same row and hands the
 * operator and the two values to Values.arithmetic, and the node counts as constant only when both
 * operands are.
 */
package TelraRia;

/**
 * A computed value: two expressions joined by an arithmetic operator, such as INSTR(a, 'x') - 1.
 */
public class DerivedTable extends ColumnReference {
  private final Operator operator;
  private final Expression left;
  private final Expression right;

  public DerivedTable(Operator operator, Expression left, Expression right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public Operator getOperator() {
    return operator;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  @Override
  public String getName() {
    // The name is only the operator's symbol, so two different subtractions both report "-".
    return operator.getSymbol();
  }

  @Override
  public boolean isConstant() {
    return left.isConstant() && right.isConstant();
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    return Values.arithmetic(operator, left.evaluate(row), right.evaluate(row));
  }
}
