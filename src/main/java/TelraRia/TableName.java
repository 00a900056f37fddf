package TelraRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table in a statement: catalog, schema, name and alias, the names given to its columns, its
 * hints, joined tables and options; for a table-valued function its parameters and the call(s)
 * applied to it; and where its rows come from when that is not the catalog.
 */
public class TableName {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private final ColumnList<ColumnReference> parameters;
  private final List<String> columnAliases;
  private final List<String> hints;
  private final List<TableName> joins;
  private final Map<String, String> options;
  private final TableFunctionCall tableFunction;
  private final TableSource tableSource;

  /**
   * The lists and the map are taken from the builder as they are, not copied. The builder's
   * defaults are empty, so they are non-null unless a with-method was passed null. parameters is
   * null unless set.
   */
  protected TableName(Builder b) {
    this.catalog = b.catalog;
    this.schema = b.schema;
    this.name = b.name;
    this.alias = b.alias;
    this.parameters = b.parameters;
    this.columnAliases = b.columnAliases;
    this.hints = b.hints;
    this.joins = b.joins;
    this.options = b.options;
    this.tableFunction = b.tableFunction;
    this.tableSource = b.tableSource;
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

  public List<String> getColumnAliases() {
    return columnAliases;
  }

  public List<String> getHints() {
    return hints;
  }

  public List<TableName> getJoins() {
    return joins;
  }

  public Map<String, String> getOptions() {
    return options;
  }

  public boolean hasTableFunction() {
    return tableFunction != null;
  }

  /** The first table-valued function call applied to the table; null when none. */
  public TableFunctionCall getTableFunction() {
    return tableFunction;
  }

  /** True when the qualifier written before a column names this table (by alias or name). */
  public boolean isNamed(String qualifier) {
    // A null qualifier matches every table. equalsIgnoreCase(null) is false, so a table without an
    // alias matches only by name.
    return qualifier == null || qualifier.equalsIgnoreCase(alias) || qualifier.equalsIgnoreCase(name);
  }

  /** Builds table references. */
  public static class Builder {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;
    private ColumnList<ColumnReference> parameters;
    private List<String> columnAliases = new ArrayList<String>();
    private List<String> hints = new ArrayList<String>();
    private List<TableName> joins = new ArrayList<TableName>();
    private Map<String, String> options = new LinkedHashMap<String, String>();
    private TableFunctionCall tableFunction;
    private TableSource tableSource;

    /**
     * This constructor is package-private. Other code starts from TableName.builder.
     */
    Builder(String catalog, String schema, String name) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder parameters(ColumnList<ColumnReference> parameters) {
      this.parameters = parameters;
      return this;
    }

    public Builder withColumnAliases(List<String> columnAliases) {
      this.columnAliases = columnAliases;
      return this;
    }

    public Builder withHints(List<String> hints) {
      this.hints = hints;
      return this;
    }

    public Builder withJoins(List<TableName> joins) {
      this.joins = joins;
      return this;
    }

    public Builder withOptions(Map<String, String> options) {
      this.options = options;
      return this;
    }

    public Builder withTableFunction(TableFunctionCall tableFunction) {
      this.tableFunction = tableFunction;
      return this;
    }

    public Builder withTableSource(TableSource tableSource) {
      this.tableSource = tableSource;
      return this;
    }

    /**
     * The result is a SelectBuilder made from this builder's values.
     */
    public SelectBuilder build() {
      return new SelectBuilder(this);
    }
  }
}
