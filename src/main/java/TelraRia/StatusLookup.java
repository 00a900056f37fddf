package TelraRia;

/**
 * A planned lookup: only the status, no rows yet.
 */
public class StatusLookup extends Lookup {
  public StatusLookup(LookupStatus status) {
    // The rows are null because only the status is known so far.
    super(status, null);
  }
}
