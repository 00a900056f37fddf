package TelraRia;

/**
 * A text that is empty until set; clear() makes it empty again.
 */
public class TextValue {
  private String text = "";

  public void set(String s) {
    // Null is stored as empty, so get() never returns null and length() never fails.
    text = s == null ? "" : s;
  }

  public String get() {
    return text;
  }

  public void clear() {
    text = "";
  }

  public int length() {
    return text.length();
  }
}
