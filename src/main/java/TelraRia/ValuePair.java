/*
 * Holds two values fixed at construction and an int type code that stays 0 until setType is
 * called.
 */
package TelraRia;

/**
 * Two values with a type code.
 */
public class ValuePair {
  private final Object first;
  private final Object second;
  private int type;

  public ValuePair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  protected void setType(int type) {
    this.type = type;
  }
}
