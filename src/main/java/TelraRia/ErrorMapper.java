package TelraRia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Maps any exception to the driver's ApiException, looking through reflective wrappers.
 */
public class ErrorMapper {
  public static ApiException map(Exception ex) {
    Throwable t = ex;
    // Nested reflective wrappers are peeled off so the real cause is mapped; a wrapper without a
    // cause is mapped as it is.
    while ((t instanceof InvocationTargetException || t instanceof UndeclaredThrowableException) && t.getCause() != null) {
      t = t.getCause();
    }
    return ApiExceptions.wrap(t instanceof Exception ? (Exception) t : new Exception(t));
  }
}
