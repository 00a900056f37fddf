package TelraRia;

/**
 * The unit part of an INTERVAL.
 */
public class UnitExpression {
  /**
   * Fixed at construction; this expression carries only the unit, never an amount.
   */
  private final IntervalUnit unit;

  public UnitExpression(IntervalUnit unit) {
    this.unit = unit;
  }

  public IntervalUnit getUnit() {
    return unit;
  }
}
