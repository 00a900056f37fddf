package TelraRia;

import java.nio.charset.StandardCharsets;

/**
 * Turns script output text into bytes.
 */
public final class ByteEncoder {
  private ByteEncoder() {
  }

  /** The text as UTF-8. */
  public static byte[] toText(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /** Each char as one byte (ISO-8859-1), for binary output. */
  public static byte[] toBinary(String s) {
    // Chars above U+00FF have no single byte and become '?'.
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }
}
