package TelraRia;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One run of a script: its named items (such as "_input" and the out items of rsb:call), the
 * current item, the output stream and the items pushed so far.
 */
public class TemplateContext {
  private static final Logger LOG = Logger.getLogger("cdata.jdbc.googleadsmanager");

  /** Options of the run. */
  public static class Config {
    /** Push a copy of an item and empty the original, so later items do not see its values. */
    public boolean isolateItems;
  }

  public final Config config = new Config();
  /** A second stream that rsb:print printtofeed="true" also writes to, or null. */
  public OutputStream feedStream;

  final ConnectionConfig connection;
  final String tableName;
  final String method;
  final Object query;
  final StateStore state;
  private final int flags;
  /**
   * Item names ignore case, so "_INPUT" finds the input item.
   */
  private final Map<String, SettingsMap> items = new TreeMap<String, SettingsMap>(String.CASE_INSENSITIVE_ORDER);
  private final Deque<SettingsMap> nodes = new ArrayDeque<SettingsMap>();
  private final Deque<TemplateElement> running = new ArrayDeque<TemplateElement>();
  private final List<SettingsMap> results = new ArrayList<SettingsMap>();
  private OutputStream out;
  private int location;

  /**
   * @param flags option bits; flag 8 leaves pushed items without rss:title and rss:description
   */
  public TemplateContext(ConnectionConfig connection, String tableName, String method, Object query, SettingsMap input,
      StateStore state, int flags) {
    this.connection = connection;
    this.tableName = tableName;
    this.method = method;
    this.query = query;
    this.state = state;
    this.flags = flags;
    // The input is stored as "_input". Replacing that item through setNode also changes the
    // fallback used by getCurrentItem and resolveValue.
    items.put("_input", input);
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public void enter(TemplateElement element) {
    running.push(element);
  }

  public void exit(TemplateElement element) {
    // This removes the first occurrence of the element, not necessarily the top one, so an exit
    // out of order still removes it.
    running.remove(element);
  }

  /** Logs a failed element with its position in the script and the elements around it. */
  public void error(TemplateElement element, ApiException e) {
    StringBuilder path = new StringBuilder();
    // ArrayDeque iterates from the newest entry down. Inserting at the front therefore puts the
    // outermost element first: if A entered before B, the path is "/A/B".
    for (TemplateElement t : running) {
      path.insert(0, "/" + t.getClass().getSimpleName());
    }
    // This is logged only at FINE.
    LOG.log(Level.FINE, "Script of " + tableName + ": " + path + " at position " + location + " failed: "
        + e.getMessage());
  }

  public boolean hasFlag(int flag) {
    // True when any of the given bits is set: hasFlag(8) with flags 12 is true.
    return (flags & flag) != 0;
  }

  /** The item with this name, or null. */
  public SettingsMap findNode(String name) {
    return items.get(name);
  }

  void setNode(String name, SettingsMap item) {
    items.put(name, item);
  }

  /** The item made current last (by pushNode), else the input item. */
  public SettingsMap getCurrentItem() {
    return nodes.isEmpty() ? items.get("_input") : nodes.peek();
  }

  public void pushNode(SettingsMap node) {
    nodes.push(node);
  }

  public void popNode() {
    // Popping with no pushed node throws NoSuchElementException, so every pushNode needs exactly
    // one popNode.
    nodes.pop();
  }

  public OutputStream getOutputStream() {
    return out;
  }

  public void setOutputStream(OutputStream out) {
    this.out = out;
  }

  /** Adds a copy of the item to the script's result rows. */
  public void emitItem(SettingsMap item) {
    results.add(new SettingsMap(item));
  }

  List<SettingsMap> getResults() {
    return results;
  }

  /** The value of "item.name", or of "name" in the current item and then in _input. */
  public String resolveValue(String ref) {
    int dot = ref.indexOf('.');
    // The part before the first dot counts as an item name only if it is not empty and names a
    // known item. Otherwise the whole reference, dot included, is looked up as a plain name. For
    // example, "a.b.c" reads "b.c" from item a.
    if (dot > 0 && items.containsKey(ref.substring(0, dot))) {
      return items.get(ref.substring(0, dot)).get(ref.substring(dot + 1));
    }
    String v = getCurrentItem().get(ref);
    // Only null falls back to _input. An empty value in the current item counts as found.
    return v != null ? v : items.get("_input").get(ref);
  }
}
