package TelraRia;

import java.util.Arrays;

/**
 * Base of functions that resolve a field (the first argument) with further arguments.
 */
public abstract class FunctionBase implements ScalarFunction {
  /** Resolves the field; the field itself unless a subclass says otherwise. */
  public String resolve(String field, String[] args) throws ApiException {
    return field;
  }

  public String evaluate(String value, String[] params) throws ApiException {
    return resolve(value, params);
  }

  @Override
  public String evaluate(String[] params, String[] constants) throws ApiException {
    return call(ScalarFunction.join(params, constants), null);
  }

  @Override
  public String call(String[] args, boolean[] literal) throws ApiException {
    return evaluate(args.length == 0 ? null : args[0], Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
  }
}
