package TelraRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Ordered settings or row values: each key holds one or several string values. Keys are matched
 * case-insensitively; a key written with a trailing "#" appends one more value to that key.
 */
public class SettingsMap implements CachedRow {
  private final Vector<String> keys = new Vector<String>();
  /** First value of each key, in key order; callers may change it in place. */
  private final Vector values = new Vector();
  /** The values after the first one, per key position. */
  private final List<List<String>> more = new ArrayList<List<String>>();
  /** Lower-cased key to position; callers may add alias keys to it. */
  private final HashMap index = new HashMap();
  private boolean cached;

  public SettingsMap() {
  }

  /** Copies the keys and values of another map. */
  public SettingsMap(SettingsMap source) {
    reset(source);
  }

  private int indexOf(String key) {
    Object i = key == null ? null : index.get(key.toLowerCase());
    return i == null ? -1 : ((Integer)i).intValue();
  }

  private int add(String key) {
    keys.add(key);
    values.add(null);
    more.add(new ArrayList<String>());
    index.put(key.toLowerCase(), Integer.valueOf(keys.size() - 1));
    return keys.size() - 1;
  }

  /** The first value of the key, or null when it is absent. */
  public String get(String key) {
    int i = indexOf(key);
    return i < 0 ? null : (String)values.get(i);
  }

  /** Replaces the values of the key; "key#" appends a value instead. */
  public void set(String key, String value) {
    boolean append = key.endsWith("#");
    if (append) {
      key = key.substring(0, key.length() - 1);
    }
    int i = indexOf(key);
    if (i < 0) {
      values.set(add(key), value);
    } else if (append) {
      more.get(i).add(value);
    } else {
      values.set(i, value);
      more.get(i).clear();
    }
  }

  public boolean containsKey(String key) {
    return indexOf(key) >= 0;
  }

  public void remove(String key) {
    int i = indexOf(key);
    if (i < 0) {
      return;
    }
    keys.remove(i);
    values.remove(i);
    more.remove(i);
    index.clear();
    for (int k = 0; k < keys.size(); k++) {
      index.put(keys.get(k).toLowerCase(), Integer.valueOf(k));
    }
  }

  /** The keys in their order. */
  public String[] getKeys() {
    return keys.toArray(new String[0]);
  }

  /** The first value of every key, in key order; changes are seen by the map. */
  public Vector getValues() {
    return values;
  }

  /** The lower-cased key to position map; keys added to it become aliases. */
  public HashMap getColumnIndexes() {
    return index;
  }

  public int size() {
    return keys.size();
  }

  /** How many values the key holds. */
  public int getValueCount(String key) {
    int i = indexOf(key);
    return i < 0 ? 0 : 1 + more.get(i).size();
  }

  /** The j-th value of the key. */
  public String getValue(String key, int j) {
    int i = indexOf(key);
    if (i < 0 || j < 0 || j > more.get(i).size()) {
      return null;
    }
    return j == 0 ? (String)values.get(i) : more.get(i).get(j - 1);
  }

  /** Empties the map, then copies the source's keys and values when one is given. */
  public void reset(SettingsMap source) {
    keys.clear();
    values.clear();
    more.clear();
    index.clear();
    if (source != null) {
      for (int i = 0; i < source.keys.size(); i++) {
        add(source.keys.get(i));
        values.set(i, source.values.get(i));
        more.get(i).addAll(source.more.get(i));
      }
    }
  }

  /** Adds keys (with no value yet) after the present ones. */
  public void append(String[] names) {
    for (String name : names) {
      add(name);
    }
  }

  /** Gives the values, in order, to the last vals.size() keys (those just appended). */
  public void append(Vector vals) {
    int start = keys.size() - vals.size();
    for (int i = 0; i < vals.size(); i++) {
      if (start + i >= 0) {
        values.set(start + i, vals.get(i));
      }
    }
  }

  @Override
  public void setCached(boolean cached) {
    this.cached = cached;
  }

  @Override
  public boolean isCached() {
    return cached;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < keys.size(); i++) {
      sb.append(i > 0 ? ", " : "").append(keys.get(i)).append('=').append(values.get(i));
    }
    return sb.append('}').toString();
  }
}
