/*
 * Scalar ATAN: checks for exactly one argument, parses it as a number and returns its arc tangent
 * in radians as text.
 */
package TelraRia;

public class AtanFunction extends ScalarFunctionBase implements ScalarFunction
{

	@Override public String evaluate(String[] args) throws ScalarFunctionException
    {
        if(args.length != 1)
        {
        	throw FunctionErrors.create("ATAN", "You must set one parameter.");
        }

        // One-element holder that tryParse fills with the parsed value.
        double[] d = new double[1];
        if(!NumberParser.tryParse(args[0], d))
        {
            throw NumberParser.reportInvalid("ATAN", args[0]);
        }

        return "" + Math.atan(d[0]);
    }
}
