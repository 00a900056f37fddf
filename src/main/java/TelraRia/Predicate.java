package TelraRia;

/**
 * A condition: evaluates to TRUE, FALSE or null (unknown).
 */
public abstract class Predicate extends Expression {
  @Override
  public abstract Boolean evaluate(RowScope row) throws ScalarFunctionException;

  /** Evaluates a condition operand; a plain value counts as a boolean. */
  static Boolean test(Expression e, RowScope row) throws ScalarFunctionException {
    Object v = e.evaluate(row);
    if (v == null || v instanceof Boolean) return (Boolean)v;
    return StringUtil.toBoolean(Values.toText(v), false);
  }
}
