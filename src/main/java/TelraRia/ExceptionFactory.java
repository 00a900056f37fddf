package TelraRia;

/**
 * Errors coded with the part of the driver they come from.
 */
final class ExceptionFactory {
  private ExceptionFactory() {
  }

  static ApiException create(ErrorCategory category, String message) {
    // The category's enum name becomes the error code, e.g. CORE.
    return new ApiException(category.name(), message);
  }
}
