/*
 * Carries the amount and unit of an INTERVAL for callers to read through the getters.
 */
package TelraRia;

/**
 * INTERVAL amount unit, the second argument of DATE_ADD and DATE_SUB.
 */
public class IntervalExpression extends ColumnReference {
  private final ColumnReference amount;
  private final UnitExpression unit;

  public IntervalExpression(ColumnReference amount, UnitExpression unit) {
    this.amount = amount;
    this.unit = unit;
  }

  public ColumnReference getAmount() {
    return amount;
  }

  public UnitExpression getUnitExpression() {
    return unit;
  }

  @Override
  public String getName() {
    return "INTERVAL";
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    // Direct evaluation always fails with an invalid error instead of producing a value.
    throw ApiExceptions.invalid("INTERVAL is only allowed as the second argument of DATE_ADD, ADDDATE, DATE_SUB or SUBDATE.");
  }
}
