package TelraRia;

import java.util.HashMap;
import java.util.Vector;

/**
 * The attributes of an item (a row of a response): names with a namespace prefix ("rss:title"),
 * each with one or several values, and the namespaces of the prefixes, which the item declares
 * with "xmlns:prefix" attributes.
 */
public class ItemAttributes extends SettingsMap {
  public ItemAttributes(SettingsMap source) {
    super(source);
  }

  /** The names matching the pattern: "*" all, "prefix:*" those of the prefix, else the name itself. */
  public Vector getNames(String pattern) {
    Vector names = new Vector();
    for (String name : getKeys()) {
      // && binds tighter than ||. "prefix:*" compares the start of the name with the pattern minus
      // "*", in any case, so "rss:*" matches "RSS:title".
      if (pattern.equals("*") || name.equalsIgnoreCase(pattern)
          || pattern.endsWith(":*") && name.regionMatches(true, 0, pattern, 0, pattern.length() - 1)) names.add(name);
    }
    return names;
  }

  /** The namespace URI of the prefix, or null. */
  public String getNamespace(String prefix) {
    return get("xmlns:" + prefix);
  }

  /** The declared namespaces: prefix to URI. */
  public HashMap getNamespaces() {
    HashMap namespaces = new HashMap();
    for (String name : getKeys()) {
      // Keys starting with "xmlns:" in any case; the map key is the rest, so "xmlns:rss" gives
      // "rss".
      if (name.regionMatches(true, 0, "xmlns:", 0, 6)) namespaces.put(name.substring(6), get(name));
    }
    return namespaces;
  }

  /** Adds the attribute, in place of the value it had. */
  public void addAttribute(String name, String value) {
    set(name, value);
  }

  /** Sets the attribute; a null value removes it. */
  public void replaceAttribute(String name, String value) {
    if (value == null) remove(name);
    else set(name, value);
  }

  /** The values of the attribute, or null when absent (with create, it is added with none). */
  public Object findAttribute(String name, boolean create) {
    return getValues(name, create);
  }

  /** The (first) value of the attribute, or null when absent (with create, it is added and read as ""). */
  public String getAttribute(String name, boolean create) {
    // With create, the attribute may exist without a value, so a null from get is read as "".
    return findAttribute(name, create) == null ? null : StringUtil.valueOrDefault(get(name), "");
  }
}
