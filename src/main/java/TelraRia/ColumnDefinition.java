/*
 * Holds one column's description as plain strings, set through a Builder that writes straight into
 * a private instance and returns itself for chaining. Flags such as key, required or readOnly stay
 * text and are not parsed here, so each caller decides how to read them. No value is checked or
 * converted when it is set.
 */
package TelraRia;

/**
 * The metadata of one column that the service describes (a static or custom-field column of an
 * entity table, or a column of a saved report), as the strings a sys_tablecolumns row carries.
 * Values not set are null.
 */
public class ColumnDefinition {
  /**
   * Stored as text, so ordering by it needs parsing first; as strings, "10" sorts before "9".
   */
  private String orderInPostData;
  private String columnName;
  private String tableName;
  private String dataTypeName;
  private String realName;
  private String references;
  private String insertXPath;
  private String filterType;
  private String description;
  private String standardColumn;
  /**
   * These flags are strings, not booleans, so an unset flag (null) stays distinct from any false
   * value the service sends.
   */
  private String updateable;
  private String insertable;
  private String key;
  private String readOnly;
  private String required;
  /**
   * Not parsed here, so a value that is not a number fails only where a caller converts it.
   */
  private String columnSize;
  private String aggregate;
  private String array;
  private String allowedValues;
  private String timeCheckColumn;
  private String canOrderTimeCheckColumn;
  private String partialOperators;
  private String supportedOperators;
  private String internalType;
  private String pseudoColumn;
  private String customDateFilter;
  private String selectXPath;
  private String defaultInput;
  private String customId;
  private String customFieldType;
  private String customFieldIds;
  private String customFieldValues;

  /**
   * The private constructor makes builder() the only way to obtain an instance.
   */
  private ColumnDefinition() {
  }

  /**
   * Each call gives a new Builder with its own fresh column, so separate builders never share
   * state.
   */
  public static Builder builder() {
    return new Builder();
  }

  public String getOrderInPostData() {
    return orderInPostData;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getDataTypeName() {
    return dataTypeName;
  }

  public String getRealName() {
    return realName;
  }

  public String getReferences() {
    return references;
  }

  public String getInsertXPath() {
    return insertXPath;
  }

  public String getFilterType() {
    return filterType;
  }

  public String getDescription() {
    return description;
  }

  public String getIsStandardColumn() {
    return standardColumn;
  }

  public String getIsUpdateable() {
    return updateable;
  }

  public String getIsInsertable() {
    return insertable;
  }

  public String getIsKey() {
    return key;
  }

  public String getIsReadOnly() {
    return readOnly;
  }

  public String getIsRequired() {
    return required;
  }

  public String getColumnSize() {
    return columnSize;
  }

  public String getAggregate() {
    return aggregate;
  }

  public String getIsArray() {
    return array;
  }

  public String getIsTimeCheckColumn() {
    return timeCheckColumn;
  }

  public String getCanOrderTimeCheckColumn() {
    return canOrderTimeCheckColumn;
  }

  public String getPartialOperators() {
    return partialOperators;
  }

  public String getSupportedOperators() {
    return supportedOperators;
  }

  public String getInternalType() {
    return internalType;
  }

  /**
   * Returns exactly the string passed to pseudoColumn(), or null if it was never set.
   */
  public String getIsPseudoColumn() {
    return pseudoColumn;
  }

  public String getCustomDateFilter() {
    return customDateFilter;
  }

  public String getSelectXPath() {
    return selectXPath;
  }

  public String getDefaultInput() {
    return defaultInput;
  }

  public String getCustomId() {
    return customId;
  }

  public String getCustomFieldType() {
    return customFieldType;
  }

  public String getCustomFieldIds() {
    return customFieldIds;
  }

  public String getCustomFieldValues() {
    return customFieldValues;
  }

  /** Sets the values of one column, then build() gives it. */
  public static final class Builder {
    /**
     * Created together with the Builder and bound to it for good: every setter writes into this
     * one object, and no copy is made.
     */
    private final ColumnDefinition column = new ColumnDefinition();

    /**
     * Each setter overwrites its field, so the last call wins, and passing null clears the value
     * again.
     */
    public Builder orderInPostData(String value) {
      column.orderInPostData = value;
      return this;
    }

    public Builder columnName(String value) {
      column.columnName = value;
      return this;
    }

    public Builder tableName(String value) {
      column.tableName = value;
      return this;
    }

    public Builder dataTypeName(String value) {
      column.dataTypeName = value;
      return this;
    }

    public Builder realName(String value) {
      column.realName = value;
      return this;
    }

    public Builder references(String value) {
      column.references = value;
      return this;
    }

    public Builder insertXPath(String value) {
      column.insertXPath = value;
      return this;
    }

    public Builder filterType(String value) {
      column.filterType = value;
      return this;
    }

    public Builder description(String value) {
      column.description = value;
      return this;
    }

    /**
     * Builder names drop the "Is" that the getter names carry: standardColumn feeds
     * getIsStandardColumn, and the same holds for updateable, insertable, key, readOnly, required,
     * array, timeCheckColumn and pseudoColumn.
     */
    public Builder standardColumn(String value) {
      column.standardColumn = value;
      return this;
    }

    public Builder updateable(String value) {
      column.updateable = value;
      return this;
    }

    public Builder insertable(String value) {
      column.insertable = value;
      return this;
    }

    public Builder key(String value) {
      column.key = value;
      return this;
    }

    public Builder readOnly(String value) {
      column.readOnly = value;
      return this;
    }

    public Builder required(String value) {
      column.required = value;
      return this;
    }

    public Builder columnSize(String value) {
      column.columnSize = value;
      return this;
    }

    public Builder aggregate(String value) {
      column.aggregate = value;
      return this;
    }

    /**
     * Stored as given; nothing checks that the text reads as a boolean.
     */
    public Builder array(String value) {
      column.array = value;
      return this;
    }

    public Builder allowedValues(String value) {
      column.allowedValues = value;
      return this;
    }

    public Builder timeCheckColumn(String value) {
      column.timeCheckColumn = value;
      return this;
    }

    public Builder canOrderTimeCheckColumn(String value) {
      column.canOrderTimeCheckColumn = value;
      return this;
    }

    public Builder partialOperators(String value) {
      column.partialOperators = value;
      return this;
    }

    public Builder supportedOperators(String value) {
      column.supportedOperators = value;
      return this;
    }

    public Builder internalType(String value) {
      column.internalType = value;
      return this;
    }

    /**
     * Like the other flags, the value stays a string and is handed back unchanged by
     * getIsPseudoColumn.
     */
    public Builder pseudoColumn(String value) {
      column.pseudoColumn = value;
      return this;
    }

    public Builder customDateFilter(String value) {
      column.customDateFilter = value;
      return this;
    }

    public Builder selectXPath(String value) {
      column.selectXPath = value;
      return this;
    }

    public Builder defaultInput(String value) {
      column.defaultInput = value;
      return this;
    }

    public Builder customId(String value) {
      column.customId = value;
      return this;
    }

    public Builder customFieldType(String value) {
      column.customFieldType = value;
      return this;
    }

    public Builder customFieldIds(String value) {
      column.customFieldIds = value;
      return this;
    }

    public Builder customFieldValues(String value) {
      column.customFieldValues = value;
      return this;
    }

    /**
     * Returns the builder's own object rather than a copy, so each call gives the same instance,
     * and setters called after build still change the column already handed out. Use one Builder
     * per column.
     */
    public ColumnDefinition build() {
      return column;
    }
  }
}
