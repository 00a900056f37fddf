package TelraRia;

import java.sql.Types;

/**
 * An item that can stand in a select list: a column, a value, a function call or an expression,
 * with an optional alias.
 */
public abstract class ColumnReference extends Expression {
  protected String alias;

  /** The name of the item: the column or function name. */
  public abstract String getName();

  public boolean hasAlias() {
    // Any non-null alias counts, including one set to empty text.
    return alias != null;
  }

  public String getAlias() {
    return alias;
  }

  /** The table the item is qualified with; null when none. */
  public SelectBuilder getTable() {
    return null;
  }

  /** The java.sql.Types type of the item when known. */
  public int getDataType() {
    // VARCHAR unless a subclass overrides it with its known type.
    return Types.VARCHAR;
  }

  /** The expression the item stands for; the item itself unless it wraps another. */
  public Expression getExpression() {
    return this;
  }

  /** The label of the item in a result: the alias, else the name. */
  public String getLabel() {
    // For SELECT a AS b the label is b; without AS it is a.
    return hasAlias() ? alias : getName();
  }
}
