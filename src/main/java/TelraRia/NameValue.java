package TelraRia;

/**
 * A name and its value, such as one condition column = value of a statement's WHERE.
 */
public class NameValue {
  /**
   * Both fields are public and mutable, and nothing checks them for null.
   */
  public String name;
  public String value;

  public NameValue(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
