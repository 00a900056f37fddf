package TelraRia;

/**
 * The part of the driver an error comes from; its name is the error's code.
 */
public enum ErrorCategory {
  /**
   * Its name() becomes the error code that ExceptionFactory.create puts on the ApiException.
   */
  CORE
}
