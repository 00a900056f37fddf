package TelraRia;

import java.util.Arrays;

/**
 * Base of functions of a value (the first argument) and further arguments.
 */
public abstract class AbstractFunction implements ScalarFunction {
  public abstract String evaluate(String value, String[] args) throws ApiException;

  @Override
  public String evaluate(String[] params, String[] constants) throws ApiException {
    return call(ScalarFunction.join(params, constants), null);
  }

  @Override
  public String call(String[] args, boolean[] literal) throws ApiException {
    // With no arguments the value is null and the rest is empty; otherwise the first argument is
    // the value and the rest follow it.
    return evaluate(args.length == 0 ? null : args[0], Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
  }
}
