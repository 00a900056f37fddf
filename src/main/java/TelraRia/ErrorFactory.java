package TelraRia;

/**
 * Errors from message patterns with {0}-style placeholders.
 */
final class ErrorFactory {
  private ErrorFactory() {
  }

  static ApiException create(String pattern, Object... args) {
    return ApiExceptions.create(pattern, args);
  }
}
