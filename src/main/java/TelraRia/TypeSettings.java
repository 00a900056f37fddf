package TelraRia;

/**
 * What a dialect allows: a read-only database takes only SELECT; with outOfRangeAsNull a value out of
 * the database's range becomes null instead of an error.
 */
public class TypeSettings {
  public boolean readOnly;
  /**
   * When false, a value outside the database's range is reported as an error.
   */
  public boolean outOfRangeAsNull;
}
