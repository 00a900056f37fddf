package TelraRia;

import java.util.Base64;

/**
 * Static string helpers shared by the driver.
 */
public class StringUtil {
  private StringUtil() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The value, or the default when the value is null. */
  public static String valueOrDefault(String value, String dflt) {
    return value == null ? dflt : value;
  }

  /** The value, or the default when the value is null or empty. */
  public static String defaultIfEmpty(String value, String dflt) {
    return isEmpty(value) ? dflt : value;
  }

  /** Base64 text of the bytes. */
  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  /** true/yes/on/1 and false/no/off/0 in any case; the default for null, empty or other text. */
  public static boolean toBoolean(String s, boolean dflt) {
    if (isEmpty(s)) return dflt;
    String v = s.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
    return dflt;
  }

  /** The default for null or empty text; other text must be an integer. */
  public static int toInt(String s, int dflt) {
    return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }
}
