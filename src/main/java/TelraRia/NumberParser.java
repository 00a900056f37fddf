package TelraRia;

/**
 * Reads numeric function arguments.
 */
final class NumberParser {
  private NumberParser() {
  }

  /** Parses s into out[0]; false for null or text that is not a number. */
  static boolean tryParse(String s, double[] out) {
    if (s == null) return false;
    try {
      // Surrounding whitespace is ignored, so " 12.5 " gives 12.5. Double.parseDouble also accepts
      // NaN and Infinity.
      out[0] = Double.parseDouble(s.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** The error for an argument that is not a number. */
  static ScalarFunctionException reportInvalid(String functionName, String value) {
    return FunctionErrors.create(functionName, "The argument '" + value + "' is not a number.");
  }
}
