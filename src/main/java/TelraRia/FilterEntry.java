package TelraRia;

/**
 * A column and the value a pushed-down filter compares it with.
 */
public class FilterEntry {
  public final String name;
  /**
   * The value is kept as text, whatever the column's type.
   */
  public final String value;

  public FilterEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
