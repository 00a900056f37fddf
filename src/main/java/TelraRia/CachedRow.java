package TelraRia;

/**
 * A row that a reader may reuse for the next row unless it is marked cached.
 */
public interface CachedRow {
  /** Marks the row as kept, so a reader hands out a new object for the next row. */
  void setCached(boolean cached) throws ScalarFunctionException;
}
