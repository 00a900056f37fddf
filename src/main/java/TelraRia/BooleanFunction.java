package TelraRia;

/**
 * Logical AND of the value and the first parameter.
 */
public class BooleanFunction extends FunctionBase implements ScriptFunction {
    /**
     * an AND operation, as implied
     *
     * @param value value to test
     * @param params parameters; the first one is tested
     * @return "true" if both are true, otherwise "false"
     * @throws ApiException if number of arguments is less than one
     */
    @Override
    public String evaluate(String value, String[] params) throws ApiException {
        // Extra parameters beyond the first are ignored.
        if (params.length < 1) {
            throw new ApiException(StringUtil.nameOf(this), "You must provide one parameter.");
        }

        try {
            // A value that is not true, or that fails to parse, short-circuits to false before the
            // parameter is read.
            if (!StringUtil.parseBoolean(value, false)) {
                return "false";
            }
        } catch (Exception ex) {
            return "false";
        }

        try {
            if (StringUtil.parseBoolean(params[0], false)) {
                return "true";
            }
            return "false";
        } catch (Exception ex) {
            return "false";
        }
    }
}
