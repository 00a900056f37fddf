package TelraRia;

/**
 * Converts a value to the type one column or parameter takes.
 */
interface ValueCaster {
  /**
   * Returns the value in the target type; any failure to convert propagates as an exception.
   */
  Object cast(Object value, ConnectionContext connection) throws Exception;
}
