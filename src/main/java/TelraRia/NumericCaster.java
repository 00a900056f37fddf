/*
 * Converts a value to the Java number type that matches the JDBC type code given at construction,
 * handing each conversion to a ValueConverter. Any type code without a branch raises an
 * ApiException.
 */
package TelraRia;

import java.sql.Types;

class NumericCaster
	implements ValueCaster
{
	private ValueConverter converter;

	private int sqlType;

	public NumericCaster(int sqlType)
	{
		this.converter = new ValueConverter();

		this.sqlType = sqlType;
	}

	@Override
	public Object cast(Object value, ConnectionContext connection)
		throws Exception
	{
		// A null value returns null before the type code is checked, so even a type code with no
		// branch does not throw for it.
		if (value == null) return null;

		switch (sqlType) {
			case Types.BIGINT:
				return this.converter.toLong(value, 0L);

			case Types.SMALLINT:
				return this.converter.toShort(value, (short)0);

			case Types.INTEGER:
				return this.converter.toInt(value, 0);

			case Types.TINYINT:
				return this.converter.toByte(value, (byte)0);

			// DECIMAL and NUMERIC pass null as the second converter argument, while every other
			// branch passes zero of its own type.
			case Types.DECIMAL:
				return this.converter.toDecimal(value, null);
	 
			case Types.NUMERIC:
				return this.converter.toDecimal(value, null);

			case Types.DOUBLE:
				return this.converter.toDouble(value, 0.0D);

			case Types.FLOAT:
				return this.converter.toFloat(value, 0.0F);

			default:
				throw new ApiException("NumericValueCast", "The column type(" + sqlType + ") is not the same as the object type(" + value.getClass().getName() + ")");
		}
	}
}
