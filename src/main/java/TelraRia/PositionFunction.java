/*
 * Returns the 1-based position, as text, of the first parameter equal to constants[0], or "-1" if
 * none is; null parameters never match.
 */
package TelraRia;

public class PositionFunction implements ScalarFunction {
    @Override
    public String evaluate(String[] params, String[] constants) throws ApiException
    {
        if (constants.length < 1)
            throw new ApiException(StringUtil.nameOf(this), "You must set one parameter.");   
        for (int i=0; i<params.length; i++)
            if ((params[i] != null) && (params[i].equals(constants[0])))
                return StringUtil.fromInt(i + 1);
        return StringUtil.fromInt(-1);
    }
}
