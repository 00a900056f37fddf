package TelraRia;

/**
 * One configuration request: a property read (no value) or set (with a value), by name.
 */
public class ConfigProperty {
  private final String name;
  private final String value;
  private final boolean get;

  /** Reads the property. */
  public ConfigProperty(String name) {
    this.name = name;
    // A read carries no value. isGet is what tells a read from a set.
    this.value = null;
    this.get = true;
  }

  /** Sets the property to the value. */
  public ConfigProperty(String name, String value) {
    this.name = name;
    this.value = value;
    this.get = false;
  }

  /** The name matches, whatever the case. */
  public boolean isNamed(String n) {
    // A null argument never matches.
    return name.equalsIgnoreCase(n);
  }

  public boolean isGet() {
    return get;
  }

  public String getValue() {
    return value;
  }

  public String getName() {
    return name;
  }
}
