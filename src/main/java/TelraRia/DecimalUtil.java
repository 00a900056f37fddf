package TelraRia;

import java.math.BigDecimal;

/**
 * Decimal values of function arguments.
 */
final class DecimalUtil {
  private DecimalUtil() {
  }

  /** The decimal value of s, or the default for null or text that is not a number. */
  static BigDecimal parse(String s, BigDecimal dflt) {
    if (s == null) return dflt;
    try {
      // Blanks around the number are trimmed, and " 1.50 " gives 1.50 with its scale kept.
      return new BigDecimal(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  static String format(BigDecimal d) {
    // Plain notation, so 1E+3 is written 1000.
    return d.toPlainString();
  }
}
