/*
 * Scalar function that converts a value with StringUtil.convert, enabling block mode only when the
 * first argument is "true", ignoring case.
 */
package TelraRia;

public class TextFunction extends AbstractFunction implements ScalarFunction {
  @Override
  public String evaluate(String value, String[] args) throws ApiException {
    boolean isLogicalBlock = false;
    if (args != null && args.length > 0 && "true".equalsIgnoreCase(args[0])) {
      isLogicalBlock = true;
    }
    return StringUtil.convert(value, isLogicalBlock);
  }
}
