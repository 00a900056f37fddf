package TelraRia;

/**
 * Errors of SQL functions, coded with the function's name.
 */
final class FunctionErrors {
  private FunctionErrors() {
  }

  static ScalarFunctionException create(String functionName, String message) {
    // The function name is both the error code and the message prefix, as in "ATAN: ...".
    return new ApiException(functionName, functionName + ": " + message);
  }
}
