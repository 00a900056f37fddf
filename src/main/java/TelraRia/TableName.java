package TelraRia;

/**
 * A table in a statement: catalog, schema, name and alias; for a table-valued function also its
 * parameters.
 */
public class TableName {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private final ColumnList<ColumnReference> parameters;

  protected TableName(Builder b) {
    this.catalog = b.catalog;
    this.schema = b.schema;
    this.name = b.name;
    this.alias = b.alias;
    this.parameters = b.parameters;
  }

  public static Builder builder(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public ColumnList<ColumnReference> getParameters() {
    return parameters;
  }

  /** True when the qualifier written before a column names this table (by alias or name). */
  public boolean isNamed(String qualifier) {
    return qualifier == null || qualifier.equalsIgnoreCase(alias) || qualifier.equalsIgnoreCase(name);
  }

  /** Builds table references. */
  public static class Builder {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;
    private ColumnList<ColumnReference> parameters;

    Builder(String catalog, String schema, String name) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder withAlias(String alias) {
      return alias(alias);
    }

    public Builder parameters(ColumnList<ColumnReference> parameters) {
      this.parameters = parameters;
      return this;
    }

    public SelectBuilder build() {
      return new SelectBuilder(this);
    }
  }
}
