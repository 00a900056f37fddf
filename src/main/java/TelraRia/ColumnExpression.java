/*
 * Represents a column, optionally qualified by a table and aliased, whose value is read from the
 * current row by table name and column name. The data type is fixed when it is built.
 */
package TelraRia;

import java.sql.Types;

/**
 * A column of the table, optionally qualified with a table and aliased.
 */
public class ColumnExpression extends ColumnReference {
  private final SelectBuilder table;
  private final String name;
  private final int dataType;

  public ColumnExpression(String name) {
    // An unqualified column with no alias is typed as VARCHAR.
    this(null, name, null, Types.VARCHAR);
  }

  public ColumnExpression(SelectBuilder table, String name, int dataType) {
    this(table, name, null, dataType);
  }

  public ColumnExpression(SelectBuilder table, String name, String alias, int dataType) {
    this.table = table;
    this.name = name;
    this.alias = alias;
    this.dataType = dataType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public SelectBuilder getTable() {
    return table;
  }

  @Override
  public int getDataType() {
    return dataType;
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    // An unqualified column passes null as the table name to the row lookup.
    return row.getColumnValue(table == null ? null : table.getName(), name);
  }
}
