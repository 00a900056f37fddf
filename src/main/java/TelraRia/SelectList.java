/*
 * Adds to SqlStatement the ORDER BY items, LIMIT and OFFSET of a SELECT. LIMIT and OFFSET use -1
 * for absent, and all three are exposed through OrderedQuery. Setters replace the tables, WHERE,
 * select items and ORDER BY. copy gives the copy a list of its own holding the same ORDER BY
 * items.
 */
package TelraRia;

import java.util.Collections;
import java.util.List;

/**
 * A SELECT: select items, table, WHERE, ORDER BY, LIMIT and OFFSET (-1 when absent).
 */
public abstract class SelectList extends SqlStatement implements OrderedQuery {
  protected ColumnList<OrderByItem> orderBy = new ColumnList<OrderByItem>();
  protected int limit = -1;
  protected int offset = -1;

  protected SelectList(String sql) {
    super(sql);
  }

  @Override
  public StatementType getType() {
    return StatementType.SELECT;
  }

  @Override
  public List<OrderItem> getOrderItems() {
    // This is a read-only view of the current list, so later changes show through it.
    return Collections.unmodifiableList(orderBy);
  }

  @Override
  public Integer getLimit() {
    // Returns -1 rather than null when there is no LIMIT.
    return limit;
  }

  @Override
  public Integer getOffset() {
    return offset;
  }

  public void setTables(List<TableName> tables) {
    this.tables = tables;
  }

  public void setWhere(Expression where) {
    this.where = where;
  }

  public void setColumns(ColumnList<ColumnReference> columns) {
    this.columns = columns;
  }

  public void setOrderBy(ColumnList<OrderByItem> orderBy) {
    this.orderBy = orderBy;
  }

  void setLimit(int limit) {
    this.limit = limit;
  }

  void setOffset(int offset) {
    this.offset = offset;
  }

  @Override
  public SelectList copy() {
    SelectList c = (SelectList)super.copy();
    c.orderBy = new ColumnList<OrderByItem>();
    c.orderBy.addAll(orderBy);
    return c;
  }
}
