package TelraRia;

import java.util.Base64;

/**
 * Static string helpers shared by the driver.
 */
public class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The value, or the default when the value is null. */
  public static String valueOrDefault(String value, String dflt) {
    return value == null ? dflt : value;
  }

  /** Base64 text of the bytes. */
  public static String encode(byte[] data) {
    // Standard alphabet with padding and no line breaks.
    return Base64.getEncoder().encodeToString(data);
  }

  /** true/yes/on/1 and false/no/off/0 in any case; the default for null, empty or other text. */
  public static boolean toBoolean(String s, boolean dflt) {
    if (isEmpty(s)) return dflt;
    String v = s.trim().toLowerCase();
    // The text is trimmed and lower-cased first, so " YES " gives true. Text that is not in either
    // list, such as "2", gives the default.
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
    return dflt;
  }

  /** The default for null or empty text; other text must be an integer. */
  public static int toInt(String s, int dflt) {
    // The text is trimmed, so " 12 " gives 12. Text such as "abc" throws NumberFormatException.
    return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Names the request in its settings; with clear set, the keys of an earlier call are removed. */
  public static void initSettings(String requestName, SettingsMap settings, boolean clear) {
    settings.set("RequestName", requestName);
    if (clear) {
      // Only these four keys are cleared. Every other setting from an earlier call stays.
      for (String key : new String[] { "url", "postData", "requestType", "repeatElementXPath" }) settings.remove(key);
    }
  }

  /**
   * Registers where the response readers find a fault (message, code and string paths, tried in
   * order) and which fault codes are retried, matched "CONTAINS" or "EQUALS". Detail paths add their
   * text to the message; the attempt count and retry delay (ms) replace the defaults when given.
   */
  public static void configureFaults(SettingsMap settings, String[] messagePaths, String[] codePaths, String[] stringPaths,
      String[] retryCodes, String matchMode, String[] detailPaths, String maxAttempts, String retryDelay) {
    String[][] lists = { messagePaths, codePaths, stringPaths, retryCodes, detailPaths };
    String[] keys = { SoapResponseHandler.FAULT_MESSAGE_PATHS, SoapResponseHandler.FAULT_CODE_PATHS,
        SoapResponseHandler.FAULT_STRING_PATHS, SoapResponseHandler.RETRY_CODES, SoapResponseHandler.FAULT_DETAIL_PATHS };
    for (int i = 0; i < keys.length; i++) {
      // The key is cleared first so values from an earlier call do not build up. A null list
      // leaves the key empty.
      settings.remove(keys[i]);
      if (lists[i] == null) continue;
      // Each value is set under key + "#", one call per value, in array order.
      for (String v : lists[i]) settings.set(keys[i] + "#", v);
    }
    settings.set(SoapResponseHandler.FAULT_MATCH, matchMode);
    if (!isEmpty(maxAttempts)) settings.set("MaxAttempts", maxAttempts);
    if (!isEmpty(retryDelay)) settings.set("RetryDelay", retryDelay);
  }

  /** The text as one logical line (line breaks and the blanks around them become one space) for a logical block, else unchanged. */
  public static String convert(String value, boolean isLogicalBlock) {
    if (value == null || !isLogicalBlock) return value;
    // For example, "a \n  b\r\n c" becomes "a b c". The final trim also drops blanks at both ends.
    return value.replaceAll("[ \\t]*\\r?\\n[ \\t]*", " ").trim();
  }

  /** The name of an object's class, as the source of its errors. */
  public static String nameOf(Object o) {
    return o == null ? null : o.getClass().getSimpleName();
  }

  public static String fromInt(int i) {
    return Integer.toString(i);
  }

  /** true/yes/on/1 or false/no/off/0 in any case; the default for null or empty text; other text fails. */
  public static boolean parseBoolean(String s, boolean dflt) {
    if (isEmpty(s)) return dflt;
    // The text is read once with each default. Only recognised text gives the same answer both
    // times, so "maybe" gives true and false and fails.
    boolean b = toBoolean(s, true);
    if (b != toBoolean(s, false)) throw new IllegalArgumentException("Not a boolean: " + s);
    return b;
  }

  /** The index of the value in the array compared case-insensitively, or -1. */
  public static int indexOf(String[] array, String value) {
    for (int i = 0; array != null && i < array.length; i++) {
      if (equalsIgnoreCase(array[i], value)) return i;
    }
    return -1;
  }

  /** The value, or the default when the value is null or empty. */
  public static String ifEmpty(String value, String dflt) {
    return isEmpty(value) ? dflt : value;
  }

  /** The pattern with each {i} replaced by the i-th argument. */
  public static String format(String pattern, String... args) {
    if (pattern == null) return null;
    // Placeholders are replaced as literal text, and a null argument becomes "". A placeholder
    // with no argument, such as {2} when there are two arguments, stays as it is. For example,
    // ("{0}-{1}", "a", null) gives "a-".
    for (int i = 0; i < args.length; i++) pattern = pattern.replace("{" + i + "}", args[i] == null ? "" : args[i]);
    return pattern;
  }

  /** The text with every occurrence of find replaced; null stays null. */
  public static String replace(String s, String find, String with) {
    return s == null ? null : s.replace(find, with);
  }

  /** A name as it is compared: trimmed, without [ ] or quotes, lower-cased. */
  public static String normalize(String name) {
    // For example, " [Name] " gives "name".
    return name == null ? null : formatColumnName(name).toLowerCase();
  }

  /** The trimmed parts of the text between the separators (not a pattern). */
  public static String[] split(String s, String separator) {
    return split(s, false, separator);
  }

  /** The trimmed parts of the text between the separators, without the empty ones when dropEmpty is set. */
  public static String[] split(String s, boolean dropEmpty, String separator) {
    // Trimming is always on here.
    return split(s, true, separator, dropEmpty);
  }

  /** 0 for null or empty text; other text must be an integer. */
  public static int toInt(String s) {
    return toInt(s, 0);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static String join(String separator, String[] parts) {
    return String.join(separator, parts);
  }

  /** Copies every key with all its values; with keepExisting, keys the target holds keep their values. */
  public static void copySettings(SettingsMap from, SettingsMap to, boolean keepExisting) {
    for (String key : from.getKeys()) {
      if (!keepExisting || !to.containsKey(key)) to.setValues(key, from.getValues(key, false));
    }
  }

  /** Whether the array holds the value, ignoring case. */
  public static boolean contains(String[] array, String value) {
    return value != null && array != null && java.util.Arrays.stream(array).anyMatch(value::equalsIgnoreCase);
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    return s != null && suffix != null && s.length() >= suffix.length()
        && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** The parts of the text between the separators, each trimmed when trim is set, without the empty ones when dropEmpty is set. */
  public static String[] split(String s, boolean trim, String separator, boolean dropEmpty) {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    // Pattern.quote makes the separator literal, so "." splits only at dots. A limit of -1 keeps
    // trailing empty parts: "a,,b," with "," gives a, "", b, "" before dropEmpty is applied. Null
    // text gives an empty array.
    for (String part : s == null ? new String[0] : s.split(java.util.regex.Pattern.quote(separator), -1)) {
      part = trim ? part.trim() : part;
      if (!dropEmpty || !part.isEmpty()) parts.add(part);
    }
    return parts.toArray(new String[0]);
  }

  /** A modifiable list of the items. */
  public static java.util.ArrayList<String> toList(String[] items) {
    // Arrays.asList has a fixed size, so it is copied into an ArrayList that can grow.
    return new java.util.ArrayList<String>(java.util.Arrays.asList(items));
  }

  /** The text as base64 of its UTF-8 bytes (a file's content in an output value). */
  public static String toFileData(String text) {
    return encode(toBytes(text));
  }

  public static byte[] toBytes(String text) {
    // Always UTF-8, whatever the platform default.
    return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  /** A token no other call returns (such as a page token). */
  public static String newToken() {
    return java.util.UUID.randomUUID().toString();
  }

  /** The value as text; null stays null. */
  public static String toText(Object o) {
    return o == null ? null : o.toString();
  }

  /** The text with its first letter in upper case. */
  public static String capitalize(String s) {
    // Only the first character changes: "aBc" becomes "ABc".
    return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** A column name made from a display name: each run of characters other than letters, digits and _ becomes _. */
  public static String toColumnName(String name) {
    // For example, "Ad Unit (ID)" becomes "Ad_Unit_ID_".
    return name == null ? null : name.trim().replaceAll("[^A-Za-z0-9_]+", "_");
  }

  /** A column name as metadata lists it: trimmed, without [ ] or quotes around it. */
  public static String formatColumnName(String name) {
    // At most one bracket or quote is removed at each end, and each end is checked separately, so
    // "[a" gives "a". The trim happens before the removal only, so "[ a ]" gives " a ".
    return name == null ? null : name.trim().replaceAll("^[\\[\"`]|[\\]\"`]$", "");
  }

  /** Whether the text contains the part, ignoring case; false for null. */
  public static boolean contains(String text, String part) {
    return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
  }

  /** Whether the array holds the value (ignoring case when asked). */
  public static boolean contains(String[] array, String value, boolean ignoreCase) {
    for (int i = 0; array != null && i < array.length; i++) {
      // In the case-sensitive comparison, a null entry matches a null value.
      if (ignoreCase ? equalsIgnoreCase(array[i], value) : array[i] == null ? value == null : array[i].equals(value)) return true;
    }
    return false;
  }

  /** The trimmed parts of the text between the separators. */
  public static String[] split(String text, char separator) {
    return split(text, String.valueOf(separator));
  }

  public static String boolToString(boolean b) {
    return b ? "true" : "false";
  }

  /** The number in the text, the default for null or empty text; other text fails. */
  public static float toFloat(String s, float dflt) throws ScalarFunctionException {
    try {
      // Float.parseFloat also accepts forms such as "1e3", "NaN", "Infinity" and "1.5f".
      return isEmpty(s) ? dflt : Float.parseFloat(s.trim());
    } catch (NumberFormatException e) {
      throw ApiExceptions.invalid("'{0}' is not a number.", s);
    }
  }

  public static String floatToString(float f) {
    return Float.toString(f);
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase();
  }

  /** Equal texts, case included; two nulls are equal. */
  public static boolean equals(String a, String b) {
    // This is the case-sensitive counterpart of equalsIgnoreCase.
    return a == null ? b == null : a.equals(b);
  }
}
