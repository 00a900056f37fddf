package TelraRia;

/**
 * How much of a SELECT the service takes: nothing, part (the rest is deferred to the driver) or all.
 */
public enum LookupStatus {
  /**
   * Listed from least to most of the SELECT the service takes.
   */
  None, Partial, Complete
}
