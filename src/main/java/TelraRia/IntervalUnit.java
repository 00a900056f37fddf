package TelraRia;

/**
 * The unit of an INTERVAL.
 */
public enum IntervalUnit {
  /**
   * These are the units DATEADD accepts; a new unit also needs a case there, or DATEADD rejects
   * it.
   */
  YEAR, MONTH, DAY, HOUR, MINUTE, SECOND
}
