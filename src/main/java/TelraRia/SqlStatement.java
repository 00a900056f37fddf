package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SQL statement: its kind, tables, columns and WHERE condition.
 */
public abstract class SqlStatement implements StatementNode, Cloneable {
  private final String sql;
  protected List<TableName> tables = new ArrayList<TableName>();
  protected ColumnList<ColumnReference> columns = new ColumnList<ColumnReference>();
  protected Expression where;

  protected SqlStatement(String sql) {
    this.sql = sql;
  }

  public abstract StatementType getType();

  /** The name of the (first) table, or of the procedure of EXEC. */
  public String getTableName() {
    return tables.isEmpty() ? null : tables.get(0).getName();
  }

  /** The (first) table. */
  public TableName getTable() {
    return tables.isEmpty() ? null : tables.get(0);
  }

  @Override
  public List<TableName> getTables() {
    return tables;
  }

  @Override
  public Expression getWhere() {
    return where;
  }

  public ColumnList<ColumnReference> getColumns() {
    return columns;
  }

  /** The SQL text the statement was parsed from. */
  @Override
  public String toSqlString() {
    return sql;
  }

  /** A copy whose lists can be changed without changing this statement. */
  public SqlStatement copy() {
    try {
      // super.clone() gives a shallow copy, so the SQL text and the WHERE expression stay shared
      // with this statement.
      SqlStatement c = (SqlStatement)super.clone();
      // The copy gets new lists so that adding or removing entries leaves this statement alone.
      // The TableName and ColumnReference objects in them are still the same objects.
      c.tables = new ArrayList<TableName>(tables);
      c.columns = new ColumnList<ColumnReference>();
      c.columns.addAll(columns);
      return c;
    } catch (CloneNotSupportedException e) {
      // Cannot happen, because the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }
}
