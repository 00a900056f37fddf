package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The output columns of a SELECT: for each, its label and the item it is computed from.
 */
public class SelectMapping {
  private final List<String> labels = new ArrayList<String>();
  private final List<ColumnReference> items = new ArrayList<ColumnReference>();

  public SelectMapping(SelectList select) {
    // labels and items stay parallel: index i of each is the same output column.
    for (ColumnReference item : select.getColumns()) {
      labels.add(item.getLabel());
      items.add(item);
    }
  }

  /** The select item whose label (alias or name) is this, ignoring case; null when none. */
  public ColumnReference find(String label) {
    for (int i = 0; i < labels.size(); i++) {
      // A null label never matches; with duplicate labels the first wins.
      if (labels.get(i) != null && labels.get(i).equalsIgnoreCase(label)) return items.get(i);
    }
    return null;
  }

  /** The select item at a 1-based position, as ORDER BY 2 names it; null when out of range. */
  public ColumnReference at(int position) {
    // ORDER BY 2 gives index 1.
    return position >= 1 && position <= items.size() ? items.get(position - 1) : null;
  }
}
