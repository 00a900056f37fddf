package TelraRia;

/**
 * Receives the rows of a response, one at a time, while it is read.
 */
public interface RowListener {
  /**
   * Checked so that a listener running functions or script over the row can report their failure.
   */
  void onRow(SettingsMap row) throws ScalarFunctionException;
}
