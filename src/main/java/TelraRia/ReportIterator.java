package TelraRia;

/**
 * The open download of a report, kept in the statement's state so later pages (rows@next) go on
 * reading where the last page stopped.
 */
public class ReportIterator {
  /**
   * The download the next page goes on reading from.
   */
  public final RowReader reader;

  public ReportIterator(RowReader reader) {
    this.reader = reader;
  }
}
