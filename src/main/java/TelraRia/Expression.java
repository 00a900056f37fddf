package TelraRia;

/**
 * A node of a parsed SQL expression: a value, a column, a function call, arithmetic or a condition.
 */
public abstract class Expression {
  /** True when the value does not depend on a row. */
  public boolean isConstant() {
    return false;
  }

  /** The value of a constant expression; a NULL value for anything that depends on a row. */
  public LiteralValue getValue() {
    // A row-dependent expression has no fixed value, so NULL stands for it.
    if (!isConstant()) return LiteralValue.NULL;
    try {
      // A constant needs no row, so the empty scope suffices; a function error gives NULL instead
      // of throwing.
      return LiteralValue.of(evaluate(RowScope.EMPTY));
    } catch (ScalarFunctionException e) {
      return LiteralValue.NULL;
    }
  }

  /** Evaluates the expression over one row; conditions give Boolean (null when unknown). */
  public abstract Object evaluate(RowScope row) throws ScalarFunctionException;
}
