package TelraRia;

/**
 * ORDER BY expression [ASC|DESC] [NULLS FIRST|NULLS LAST]; without NULLS, nulls sort first.
 */
public class OrderByItem implements OrderItem {
  private final Expression expression;
  private final SortDirection direction;
  private final boolean nullsFirst;
  private final boolean nullsLast;

  public OrderByItem(Expression expression, SortDirection direction, boolean nullsFirst, boolean nullsLast) {
    this.expression = expression;
    this.direction = direction;
    this.nullsFirst = nullsFirst;
    this.nullsLast = nullsLast;
  }

  @Override
  public Expression getExpression() {
    return expression;
  }

  @Override
  public SortDirection getDirection() {
    return direction;
  }

  /** The same item over another expression. */
  OrderByItem withExpression(Expression e) {
    // The null placement is carried over unchanged.
    return new OrderByItem(e, direction, nullsFirst, nullsLast);
  }

  /** Compares two values of this item in its order. */
  int compare(Object a, Object b) {
    if (a == null || b == null) {
      if (a == b) return 0;
      // Nulls sort first unless NULLS LAST, whatever the direction. For example, DESC without
      // NULLS still puts null before 5.
      return (a == null) == !nullsLast ? -1 : 1;
    }
    int c = Values.compare(a, b);
    // Only non-null values are reversed for Desc.
    return direction == SortDirection.Desc ? -c : c;
  }
}
