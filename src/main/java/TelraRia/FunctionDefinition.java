package TelraRia;

/**
 * A SQL function under a name, such as a user function handed to registerFunction.
 */
public class FunctionDefinition {
  private final String name;
  private final ScalarFunction function;

  public FunctionDefinition(String name, ScalarFunction function) {
    this.name = name;
    this.function = function;
  }

  public String getName() {
    return name;
  }

  public ScalarFunction getFunction() {
    return function;
  }
}
