/*
 * Scalar function that adds an optional decimal amount, one by default, to a column value and
 * returns the sum as text.
 */
package TelraRia;

import java.math.BigDecimal;

public class DecimalAddFunction extends AbstractFunction implements ScalarFunction {

	// Adds the first argument (1 by default) to the column value
	@Override
	public String evaluate(String columnValue, String[] args) throws ApiException {

		BigDecimal bdColumnValue = DecimalUtil.parse(columnValue, BigDecimal.ZERO);

		BigDecimal additionalValue = BigDecimal.ONE;
		if (args != null && args.length > 0) {
			// Example: with args {"10"}, a column value of 2.5 gives 12.5, and with no args it
			// gives 3.5.
			additionalValue = DecimalUtil.parse(args[0], additionalValue);
		}
		return DecimalUtil.format(bdColumnValue.add(additionalValue));
	}
}
