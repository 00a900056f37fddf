/*
 * Builds ApiExceptions whose code is fixed by the factory used ("error", "validation",
 * "unsupported", "invalid" or "timeout"), and turns any other exception into one with code
 * "error".
 */
package TelraRia;

import java.text.MessageFormat;

/**
 * Builds ApiExceptions from message patterns with {0}-style placeholders.
 */
public final class ApiExceptions {
  private ApiExceptions() {
  }

  private static String format(String pattern, Object... args) {
    if (args == null || args.length == 0) return pattern;
    // Quotes are doubled so MessageFormat prints them instead of treating them as quoting: "can't
    // {0}" with "x" gives "can't x". With no arguments the pattern is returned untouched.
    return MessageFormat.format(pattern.replace("'", "''"), args);
  }

  public static ApiException create(String pattern, Object... args) {
    return new ApiException("error", format(pattern, args));
  }

  public static ApiException createValidation(String pattern, Object... args) {
    return new ApiException("validation", format(pattern, args));
  }

  public static ApiException unsupported(String pattern, Object... args) {
    return new ApiException("unsupported", format(pattern, args));
  }

  public static ApiException invalid(String pattern, Object... args) {
    return new ApiException("invalid", format(pattern, args));
  }

  public static ApiException timeout(String message) {
    return new ApiException("timeout", message);
  }

  public static ApiException wrap(Exception e) {
    // An ApiException passes through with its own code; any other exception becomes the cause,
    // with its message, or its toString when the message is null.
    if (e instanceof ApiException) return (ApiException)e;
    return new ApiException("error", e.getMessage() == null ? e.toString() : e.getMessage(), e);
  }
}
