package TelraRia;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A task that transfers items (A) from a source to a target: items wait in the pending queue, are
 * transferred from the active queue and end in the done queue with their results (C, createResult).
 * The task reports its status and each transfer (TransferListener). Its config properties are read
 * and set by name.
 */
public abstract class TaskBase<A, B, C> implements TransferListener {
  protected final Object source;
  protected final Object target;
  /** The kind of transfer (the protocol code of the subclass). */
  protected final int kind;
  /**
   * Property names are compared ignoring case.
   */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  protected TaskBase(Object source, Object target, int kind) {
    this.source = source;
    this.target = target;
    this.kind = kind;
  }

  protected abstract C createResult();

  protected abstract Vector getPendingQueue();

  protected abstract Vector getActiveQueue();

  protected abstract Vector getDoneQueue();

  /** Reads (prop.isGet()) or sets a config property, by name in any case; one never set reads as empty. */
  protected String getPropertyValue(ConfigProperty prop) throws ConfigException {
    // A set stores the value and then returns it. Setting null, or reading a name never set,
    // returns "".
    if (!prop.isGet()) properties.put(prop.getName(), prop.getValue());
    return StringUtil.valueOrDefault(properties.get(prop.getName()), "");
  }
}
