package TelraRia;

/**
 * A constant value used as a select item under an alias.
 */
public class WrappedValue extends ColumnReference {
  private final ConstantValue value;

  public WrappedValue(String alias, ConstantValue value) {
    this.alias = alias;
    this.value = value;
  }

  @Override
  public String getName() {
    // The alias also serves as the column name.
    return alias;
  }

  @Override
  public Expression getExpression() {
    return value;
  }

  @Override
  public boolean isConstant() {
    // Constant, so its value never depends on the row passed to evaluate.
    return true;
  }

  @Override
  public Object evaluate(RowScope row) {
    return value.evaluate(row);
  }
}
