/*
 * Adapts ScalarFunction to a single array of arguments: call passes the arguments through in call
 * order, while the two-array evaluate joins params before constants.
 */
package TelraRia;

/**
 * Base of functions of their arguments in call order.
 */
public abstract class ScalarFunctionBase implements ScalarFunction {
  public abstract String evaluate(String[] args) throws ScalarFunctionException;

  @Override
  public String evaluate(String[] params, String[] constants) throws ScalarFunctionException {
    return evaluate(ScalarFunction.join(params, constants));
  }

  @Override
  public String call(String[] args, boolean[] literal) throws ScalarFunctionException {
    return evaluate(args);
  }
}
