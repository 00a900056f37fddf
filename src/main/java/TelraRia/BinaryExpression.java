/*
 * Holds a left and a right operand of any type, plus an operator code that subclasses set after
 * construction; until then the code is 0.
 */
package TelraRia;

/**
 * Two operands with an operator code.
 */
public class BinaryExpression {
  private final Object left;
  private final Object right;
  private int operator;

  public BinaryExpression(Object left, Object right) {
    this.left = left;
    this.right = right;
  }

  protected void setOperator(int operator) {
    this.operator = operator;
  }
}
