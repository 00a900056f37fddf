package TelraRia;

/**
 * A value fixed for the whole statement that is not written as a literal, such as a computed constant.
 */
public class ConstantValue extends Expression {
  private final LiteralValue value;

  public ConstantValue(LiteralValue value) {
    this.value = value;
  }

  @Override
  public boolean isConstant() {
    // Always constant, whatever the row.
    return true;
  }

  @Override
  public LiteralValue getValue() {
    return value;
  }

  @Override
  public Object evaluate(RowScope row) {
    // The row is ignored, so every row gets the same value.
    return value.toObject();
  }
}
