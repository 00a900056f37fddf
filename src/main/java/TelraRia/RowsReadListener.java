package TelraRia;

/**
 * Told which rows of a response have been read; cutOffReached[0] is set by a listener that wants
 * no more rows.
 */
public interface RowsReadListener {
  /**
   * A one-element array lets the listener hand back a flag the caller then reads.
   */
  void onRowsRead(int startRow, int endRow, boolean[] cutOffReached);
}
