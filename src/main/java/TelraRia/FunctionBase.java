package TelraRia;

/**
 * Base of functions that resolve a field (the first argument) with further arguments.
 */
public abstract class FunctionBase extends AbstractFunction {
  /** Resolves the field; the field itself unless a subclass says otherwise. */
  public String resolve(String field, String[] args) throws ApiException {
    return field;
  }

  @Override
  public String evaluate(String value, String[] params) throws ApiException {
    // The value is the field, and the parameters are the further arguments passed to resolve.
    return resolve(value, params);
  }
}
