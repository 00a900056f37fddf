package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The column list of a table or view (or the parameters of a procedure), in order.
 */
public class ColumnMetadata {
  /**
   * Columns, inputs and outputs are three separate lists, each kept in the order added.
   */
  private final List<TableMetadata> columns = new ArrayList<TableMetadata>();
  private final List<TableMetadata> inputs = new ArrayList<TableMetadata>();
  private final List<TableMetadata> outputs = new ArrayList<TableMetadata>();

  public void add(TableMetadata column) {
    columns.add(column);
  }

  public int size() {
    return columns.size();
  }

  /**
   * The column at this 0-based position, typed as Object.
   */
  public Object get(int index) {
    return columns.get(index);
  }

  public TableMetadata[] getColumns() {
    // Each call returns a new array, so changing it leaves the list untouched.
    return columns.toArray(new TableMetadata[0]);
  }

  /** The column with this name, compared case-insensitively, or null. */
  public TableMetadata getColumn(String name) {
    for (TableMetadata c : columns) {
      // When two names differ only in case, the first in list order wins. A null argument matches
      // nothing.
      if (c.getColumnName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }

  void addInput(TableMetadata input) {
    inputs.add(input);
  }

  void addOutput(TableMetadata output) {
    outputs.add(output);
  }

  /** The inputs (rsb:info input elements) of the script. */
  public TableMetadata[] getInputs() {
    return inputs.toArray(new TableMetadata[0]);
  }

  /** The outputs (rsb:info output elements) of a procedure. */
  public TableMetadata[] getOutputs() {
    return outputs.toArray(new TableMetadata[0]);
  }
}
