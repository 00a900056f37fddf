package TelraRia;

/**
 * One ORDER BY item.
 */
public interface OrderItem {
  Expression getExpression();

  /**
   * Null placement is not part of this interface; OrderByItem keeps it.
   */
  SortDirection getDirection();
}
