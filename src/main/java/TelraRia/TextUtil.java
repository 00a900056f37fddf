package TelraRia;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the script elements.
 */
public final class TextUtil {
  private TextUtil() {
  }

  /** UTF-8 bytes as text. */
  public static String fromBytes(byte[] data) {
    // Always decoded as UTF-8; malformed byte sequences become replacement characters instead of
    // failing.
    return new String(data, StandardCharsets.UTF_8);
  }
}
