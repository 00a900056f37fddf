package TelraRia;

import java.util.HashMap;
import java.util.Map;

/**
 * State one statement keeps across the page requests of its script (page tokens, an open report
 * reader). A new store is made for each statement.
 */
public class StateStore {
  /**
   * Keys are case-sensitive. get gives null both for a missing key and for a stored null.
   */
  private final Map<String, Object> values = new HashMap<String, Object>();

  public Object get(String key) {
    return values.get(key);
  }

  public void put(String key, Object value) {
    values.put(key, value);
  }

  public void remove(String key) {
    values.remove(key);
  }
}
