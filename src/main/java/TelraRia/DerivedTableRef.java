/*
 * Wraps a DerivedTable as a select item: name, constancy and value all come from the wrapped node,
 * while the alias lives in the inherited alias field.
 */
package TelraRia;

/**
 * A computed value used as a select item, optionally aliased.
 */
public class DerivedTableRef extends ColumnReference {
  private final DerivedTable derivedTable;

  public DerivedTableRef(String alias, DerivedTable derivedTable) {
    this.alias = alias;
    this.derivedTable = derivedTable;
  }

  public DerivedTable getDerivedTable() {
    return derivedTable;
  }

  @Override
  public String getName() {
    return derivedTable.getName();
  }

  @Override
  public Expression getExpression() {
    // Exposes the wrapped arithmetic node, not this wrapper, as the item's expression.
    return derivedTable;
  }

  @Override
  public boolean isConstant() {
    return derivedTable.isConstant();
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    return derivedTable.evaluate(row);
  }
}
