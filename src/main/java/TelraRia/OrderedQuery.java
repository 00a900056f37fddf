package TelraRia;

import java.util.List;

/**
 * A query with ORDER BY, OFFSET and LIMIT; OFFSET and LIMIT are -1 when the query has none.
 */
public interface OrderedQuery {
  List<OrderItem> getOrderItems();

  Integer getOffset();

  Integer getLimit();
}
