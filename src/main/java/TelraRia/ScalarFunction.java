package TelraRia;

/**
 * A SQL function over text values. A call F(a, b, ...) hands it the values of the arguments that
 * are not literals (params) and of the literal ones (constants), each in call order; NULL is null.
 */
public interface ScalarFunction {
  String evaluate(String[] params, String[] constants) throws ScalarFunctionException;

  /** Runs a call with the argument values in call order; literal[i] is true for a literal argument. */
  default String call(String[] args, boolean[] literal) throws ScalarFunctionException {
    int n = 0;
    for (boolean b : literal) if (b) n++;
    // literal needs one entry per argument. For args [x, 'a', y] and literal [false, true, false],
    // params is [x, y] and constants is ['a'].
    String[] params = new String[args.length - n];
    String[] constants = new String[n];
    for (int i = 0, ip = 0, ic = 0; i < args.length; i++) {
      if (literal[i]) constants[ic++] = args[i];
      else params[ip++] = args[i];
    }
    return evaluate(params, constants);
  }

  /** The arguments back in one array: the params, then the constants. */
  static String[] join(String[] params, String[] constants) {
    // The call order is not restored. For F('a', x) the result is [x, 'a'].
    String[] all = new String[params.length + constants.length];
    System.arraycopy(params, 0, all, 0, params.length);
    System.arraycopy(constants, 0, all, params.length, constants.length);
    return all;
  }
}
