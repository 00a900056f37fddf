package TelraRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * Ordered settings or row values: each key holds one or several string values. Keys are matched
 * case-insensitively; a key written with a trailing "#" appends one more value to that key.
 */
public class SettingsMap implements CachedRow {
  /**
   * keys, values and more are parallel lists: position i in each belongs to the same key, so every
   * change must keep their sizes equal.
   */
  private final Vector<String> keys = new Vector<String>();
  /** First value of each key, in key order; callers may change it in place. */
  private final Vector values = new Vector();
  /** The values after the first one, per key position. */
  private final List<List<String>> more = new ArrayList<List<String>>();
  /** Lower-cased key to position; callers may add alias keys to it. */
  private final HashMap index = new HashMap();
  private boolean cached;
  /** Answers get for keys the map does not hold (such as connection properties), or null. */
  private Function<String, String> defaults;

  public SettingsMap() {
  }

  /** An empty map whose get falls back to the given lookup for keys it does not hold. */
  public SettingsMap(Function<String, String> defaults) {
    this.defaults = defaults;
  }

  /** Copies the keys, values and fallback of another map. */
  public SettingsMap(SettingsMap source) {
    reset(source);
    this.defaults = source.defaults;
  }

  private int indexOf(String key) {
    // Lookup is by the lower-cased key, so "Name" and "NAME" find the same position; a null key
    // counts as absent.
    Object i = key == null ? null : index.get(key.toLowerCase());
    return i == null ? -1 : ((Integer)i).intValue();
  }

  /**
   * A key already present under any case gets a second position, and the index then names only the
   * new one.
   */
  private int add(String key) {
    keys.add(key);
    values.add(null);
    more.add(new ArrayList<String>());
    index.put(key.toLowerCase(), Integer.valueOf(keys.size() - 1));
    return keys.size() - 1;
  }

  /** The first value of the key; for an absent key the fallback's value, or null. */
  public String get(String key) {
    int i = indexOf(key);
    if (i < 0) {
      // The fallback answers only absent keys; a present key whose value is null returns null.
      return defaults == null || key == null ? null : defaults.apply(key);
    }
    return (String)values.get(i);
  }

  /** Replaces the values of the key; "key#" appends a value instead. */
  public void set(String key, String value) {
    // Example: set("tag", "a") then set("tag#", "b") gives tag the values a, b; on an absent key
    // "tag#" simply creates it with one value.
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
      // A plain set also drops every appended value.
      values.set(i, value);
      more.get(i).clear();
    }
  }

  public boolean containsKey(String key) {
    return indexOf(key) >= 0;
  }

  /** Removes the key and its values; "*" removes every key. */
  public void remove(String key) {
    // "*" also clears the alias entries, since reset empties the index.
    if ("*".equals(key)) {
      reset(null);
      return;
    }
    int i = indexOf(key);
    if (i < 0) {
      return;
    }
    keys.remove(i);
    values.remove(i);
    more.remove(i);
    // Keys and aliases after the removed position move up by one; those naming it go.
    java.util.Iterator<Map.Entry> it = index.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = it.next();
      int at = ((Integer)e.getValue()).intValue();
      if (at == i) it.remove();
      else if (at > i) e.setValue(Integer.valueOf(at - 1));
    }
  }

  /** The keys in their order. */
  public String[] getKeys() {
    return keys.toArray(new String[0]);
  }

  /** The first value of every key, in key order; changes are seen by the map. */
  public Vector getValues() {
    // Callers may set elements, but adding or removing them would leave the list out of line with
    // the keys.
    return values;
  }

  /**
   * All values of the key as a new Vector, or null when the key is absent (with create, an absent
   * key is added with no value and an empty Vector is returned).
   */
  public Vector getValues(String key, boolean create) {
    int i = indexOf(key);
    if (i < 0) {
      if (!create) {
        return null;
      }
      add(key);
      return new Vector();
    }
    Vector all = new Vector();
    // A key whose only value is a null first value gives an empty Vector, the same as a key with
    // no values.
    if (values.get(i) != null || !more.get(i).isEmpty()) {
      all.add(values.get(i));
      all.addAll(more.get(i));
    }
    return all;
  }

  /** Replaces the values of the key; null removes the key. */
  public void setValues(String key, Vector vals) {
    if (vals == null) {
      remove(key);
      return;
    }
    int i = indexOf(key);
    if (i < 0) {
      i = add(key);
    }
    more.get(i).clear();
    // An empty Vector keeps the key, with a null first value.
    values.set(i, vals.isEmpty() ? null : vals.get(0));
    for (int k = 1; k < vals.size(); k++) {
      more.get(i).add((String)vals.get(k));
    }
  }

  /** A copy of the map; its values are strings, so every copy is a deep one. */
  public static SettingsMap copy(SettingsMap source, boolean deep) {
    return new SettingsMap(source);
  }

  /** The lower-cased key to position map; keys added to it become aliases. */
  public HashMap getColumnIndexes() {
    return index;
  }

  /** How many values the key holds. */
  public int getValueCount(String key) {
    int i = indexOf(key);
    // A present key counts at least 1, even when its first value is null.
    return i < 0 ? 0 : 1 + more.get(i).size();
  }

  /** The j-th value of the key. */
  public String getValue(String key, int j) {
    int i = indexOf(key);
    // j runs from 0 up to the number of appended values; e.g. a key with 3 values takes j 0 to 2.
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
      // add rebuilds the index from the key names, so the copy lines up position for position with
      // the source.
      for (int i = 0; i < source.keys.size(); i++) {
        add(source.keys.get(i));
        values.set(i, source.values.get(i));
        more.get(i).addAll(source.more.get(i));
      }
      // Alias keys (added to the source's index) name the same positions in the copy.
      for (Object k : source.index.keySet()) {
        if (!index.containsKey(k) && ((Integer)source.index.get(k)).intValue() < keys.size()) index.put(k, source.index.get(k));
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
    // Example: 5 keys and 2 values fill positions 3 and 4; with more values than keys, the leading
    // values are dropped.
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
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < keys.size(); i++) {
      // Shows only the first value of each key.
      sb.append(i > 0 ? ", " : "").append(keys.get(i)).append('=').append(values.get(i));
    }
    return sb.append('}').toString();
  }
}
