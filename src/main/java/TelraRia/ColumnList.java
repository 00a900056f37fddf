package TelraRia;

import java.util.ArrayList;

/**
 * An ordered list of select items, arguments or ORDER BY items.
 */
public class ColumnList<T> extends ArrayList<T> {
}
