package TelraRia;

/**
 * The select item *: every column of the table.
 */
public class WildcardColumn extends ColumnExpression {
  public WildcardColumn(SelectBuilder table) {
    // OTHER, since * stands for columns of several types.
    super(table, "*", java.sql.Types.OTHER);
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    // Any use that evaluates * per row fails; it only stands as a select item.
    throw ApiExceptions.invalid("* is only allowed as a select item.");
  }
}
