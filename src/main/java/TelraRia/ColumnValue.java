package TelraRia;

import java.util.List;

/**
 * One side of a comparison the service is asked for: a column (with its metadata) or the value,
 * or the values of an IN list, it is compared with.
 */
public class ColumnValue {
  /** The column's metadata (for the column side). */
  public TableMetadata column;
  /** The name the filter is keyed by, when it differs from the column's. */
  public String key;
  private String value;
  private List<String> values;

  public TableMetadata getColumn() {
    return column;
  }

  /** The value (for the column side, the column's name at the service). */
  public String getValue() {
    return value;
  }

  void setValue(String value) {
    this.value = value;
  }

  /** The values of an IN list; null for a single value. */
  public List<String> getValues() {
    return values;
  }

  void setValues(List<String> values) {
    this.values = values;
  }

  public ReportUtil.ValueType getType() {
    // A list takes precedence: with values set the type is LIST, even if value is also set. NULL
    // only when neither is set.
    return values != null ? ReportUtil.ValueType.LIST : value == null ? ReportUtil.ValueType.NULL : ReportUtil.ValueType.VALUE;
  }
}
