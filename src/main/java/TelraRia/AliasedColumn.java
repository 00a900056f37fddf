package TelraRia;

/**
 * A value under a name: a literal select item with an alias, or the value a column is set to
 * in INSERT and UPDATE.
 */
public class AliasedColumn extends ColumnReference {
  private final ExpressionRef expression;

  public AliasedColumn(String alias, ExpressionRef expression) {
    this.alias = alias;
    this.expression = expression;
  }

  @Override
  public String getName() {
    return alias;
  }

  @Override
  public Expression getExpression() {
    return expression;
  }

  @Override
  public int getDataType() {
    return expression.getDataType();
  }

  @Override
  public boolean isConstant() {
    // This is always reported as constant, whatever the expression holds. Evaluation still hands
    // the row to the expression.
    return true;
  }

  @Override
  public Object evaluate(RowScope row) {
    return expression.evaluate(row);
  }
}
