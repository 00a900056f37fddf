package TelraRia;

/**
 * The outcome of a query handler: how much the service took, and the rows once executed.
 */
public class Lookup {
  /**
   * Set once at construction; neither value is checked for null.
   */
  private final LookupStatus status;
  private final QueryResult result;

  public Lookup(LookupStatus status, QueryResult result) {
    this.status = status;
    this.result = result;
  }

  public LookupStatus getStatus() {
    return status;
  }

  /** The rows of the SELECT; null for a lookup that was only planned. */
  public QueryResult getResult() {
    return result;
  }
}
