package TelraRia;

import java.sql.SQLDataException;

/**
 * A value out of the range a database takes.
 */
public class ValueRangeException extends SQLDataException {
  public ValueRangeException(String message) {
    // Every instance carries SQLSTATE 22008, so callers can match on the state code.
    super(message, "22008");
  }
}
