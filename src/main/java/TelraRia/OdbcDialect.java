/*
 * SQL dialect for the JDBC-ODBC bridge driver that quotes identifiers in square brackets and
 * supports catalogs but not schemas or tables. When it converts values, it checks the year of each
 * timestamp, and it builds queries through QueryWriter.
 */
package TelraRia;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

class OdbcDialect
	extends SqlDialect
{
	@Override
	public String getDriverClassName() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	@Override
	public String getQuoteFormat() {
		// The %s receives the identifier, so Order becomes [Order].
		return "[%s]";
	}

	@Override
	public SqlDialect copy() {
		return new OdbcDialect();
	}

	@Override
	public Object convertValue(Object value, int vtType)
		throws SQLException
	{
		if (value instanceof Timestamp) {
			// Values other than Timestamp pass through unchanged. The year is read in the default
			// time zone, so the year tested depends on that zone.
			Calendar tValue = Calendar.getInstance();
			tValue.clear();
			tValue.setTimeInMillis(((Timestamp)value).getTime());

			// Years before 1753 are either returned as null or rejected,
			// depending on isOutOfRangeAsNull.
			if (tValue.get(Calendar.YEAR) < 1753) {

				// Dates before the year 1753 are out of range.

				if (isOutOfRangeAsNull()) {
					return null;  // NULL instead of an exception
				}
				else {
					throw new ValueRangeException(Messages.format("Value [{0}] does not fall within the expected range.", value.toString()));
				}
			}
		}
		return value;
	}

	@Override
	public boolean isSchemaSupported() {
		return false;
	}

	@Override
	public boolean isCatalogSupported() {
		return true;
	}

	@Override
	public boolean isTableSupported() {
		return false;
	}

	@Override
	public String buildQuery(SqlQuery query)
		throws Exception
	{
		return QueryWriter.build(query, getQuoteFormat(), getSettings());
	}
}
