package TelraRia;

/**
 * A function of one value and further parameters.
 */
public interface ScriptFunction {
  /**
   * Computes the result from the value and the further parameters.
   */
  String evaluate(String value, String[] params) throws ApiException;
}
