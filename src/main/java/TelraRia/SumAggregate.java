/*
 * Adds every input string as a BigDecimal, with zero as the parse fallback, and returns the
 * formatted total; otherInputs is ignored.
 */
package TelraRia;

import java.math.BigDecimal;

public class SumAggregate implements ScalarFunction
{
	@Override
	public String evaluate(String[] input, String[] otherInputs) throws ScalarFunctionException
	{
		BigDecimal total = BigDecimal.ZERO;
		
		for (int i = 0; i < input.length; i++)
			total = total.add(DecimalUtil.parse(input[i], BigDecimal.ZERO));
		
		return DecimalUtil.format(total);
	}
}
