/*
 * Adapts a plain Hashtable of properties, plus an optional ConnectionSettings, to the
 * ConnectionContext interface. Real work is limited to property lookups, typed getters, the format
 * provider and three date settings objects; the other members return null or a given default, do
 * nothing, or throw. Keys are lowercased on read and insert, so a table passed in with mixed-case
 * keys hides those entries. The date settings are built lazily from the properties and cached, so
 * later property changes don't reach an object already built.
 */
package TelraRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ProviderSettings implements ConnectionContext 
{
	/**
	 * The constructor replaces this initial table with the caller's, which is used directly, so
	 * changes made through putPropertyIfAbsent are visible to whoever holds the same table.
	 */
	private Hashtable properties = new Hashtable();
	private ConnectionSettings settings;
	/**
	 * Each DateSettings is built on first request and then cached; null means not built yet.
	 */
	private DateSettings dateSettings, reportDateSettings, plainSettings;
	private String queryIdName = "Q-Id";

	public ProviderSettings(Hashtable properties, ConnectionSettings settings) 
	{
		this.properties = properties;
		this.settings = settings;
	}

	@Override
	public String getDefaultCatalog() {
		return null;
	}

	@Override
	public String getDefaultSchema() {
		return null;
	}

	/**
	 * Names come back in the table's unspecified enumeration order, in whatever case they were
	 * stored.
	 */
	@Override
	public List<String> getPropertyNames() {
		List<String> output = new ArrayList<String>();
		Enumeration e = properties.keys();

		while (e.hasMoreElements()) 
		{
			output.add((String) e.nextElement());
		}

		return output;
	}

	@Override
	public ConnectionHandle getConnection() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public ConnectionHandle getSecondaryConnection() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public CacheManager getCache() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public ProviderSession openSession(boolean input) throws Exception {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Lowercases the key before lookup, so UseGMTForDates finds an entry stored as usegmtfordates
	 * but not one stored in mixed case; a missing key gives null.
	 */
	@Override
	public String getProperty(String key) 
	{
		return (String) properties.get(key.toLowerCase());
	}

	/**
	 * Inserts under the lowercased key only when absent, so an existing value is never
	 * overwritten; Hashtable rejects a null value with NullPointerException.
	 */
	@Override
	public void putPropertyIfAbsent(String key, String value) throws Exception 
	{
		if (!properties.containsKey(key.toLowerCase())) {
			properties.put(key.toLowerCase(), value);
		}
	}

	@Override
	public KeyInfo[] getPrimaryKeys(String schemaName, String tableName, String columnName) throws Exception 
	{
		throw new Exception("Not implemented");
	}

	@Override
	public KeyInfo[] getForeignKeys(String schemaName, String tableName, String columnName) throws Exception 
	{
		throw new Exception("Not implemented");
	}

	@Override
	public TableMetadata[] getColumns(String schemaName, String tableName, String columnName) throws Exception 
	{
		throw new Exception("Not implemented");
	}

	@Override
	public Object getOption(ConnectionOption key) 
    {
		return null;
	}

	@Override
	public String getQueryIdHeader() 
    {
		return queryIdName;
	}

	@Override
	public void registerFunction(FunctionDefinition def) {
	}

	@Override
	public QueryPlan getPlan(SqlStatement query) 
	{
		return null;
	}

	@Override
	public MetadataProvider getMetadataProvider() throws Exception {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public EventLog getEventLog() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public ConnectionInfo getConnectionInfo() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public QueryCache getQueryCache() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Object unwrap(Class output) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void log(int level, LogCategory category, String format, Object... args) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public Hashtable<String, ColumnMetadata> getColumnMetadata(SqlStatement query) throws Exception {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public SchemaProvider getSchemaProvider() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public int getTimeout() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public ConnectionProperties getConnectionProperties() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public TypeConverter getTypeConverter() {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Without ConnectionSettings the library's default provider is used.
	 */
	@Override
	public FormatProvider getFormatProvider() 
	{
		if (settings == null) 
		{
			return FormatProviders.getDefault();
		}
		else 
		{
			return settings.getFormatProvider();
		}
	}

	@Override
	public DateSettings getDateSettings() 
	{
		// Built once from the properties at first call: the source and convert GMT flags both read
		// convertdatetimetogmt, a failure to resolve the current time zone is ignored, and each
		// string format falls back to its built-in pattern when the property is empty or missing.
		if (dateSettings == null) 
		{
			dateSettings = DateSettings.Defaults.create();
			dateSettings.setUseGmt(getBoolean("UseGMTForDates", false));
			dateSettings.setSourceGmt(getBoolean("convertdatetimetogmt", false));
			dateSettings.setConvertToGmt(getBoolean("convertdatetimetogmt", false));
			try {
				dateSettings.setTimeZone(DateSettings.resolveTimeZone("Current"));
			}
			catch (Exception e) {
			}
			String format = getProperty("DateTimeStringFormat");
			if (StringUtil.isEmpty(format)) {
				format = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
			}
			dateSettings.setDateTimeFormat(format);
			// Load the default format for dates only.
			format = getProperty("DateStringFormat");
			if (StringUtil.isEmpty(format)) {
				format = "yyyy-MM-dd";
			}
			dateSettings.setDateFormat(format);
			// Load the default format for times only.
			format = getProperty("TimeStringFormat");
			if (StringUtil.isEmpty(format)) {
				format = "HH:mm:ss.fff";
			}
			dateSettings.setTimeFormat(format);
			dateSettings.setPreferredFormats(new String[0]);
			dateSettings.setMode(DateSettings.Mode.Client);
			dateSettings.setBooleanAsBit(Boolean.valueOf(getBoolean("BooleanAsBit", false)));
		}
		return dateSettings;
	}

	@Override
	public DateSettings getReportDateSettings() 
	{
		// Differs from getDateSettings in that source GMT defaults to true through ReportsGMTTime,
		// the date-only format is fixed, mode is Server, and the preferred formats array holds the
		// single PreferredDateFormats value, null when that property is absent.
		if (reportDateSettings == null) 
		{
			reportDateSettings = DateSettings.Defaults.create();
			reportDateSettings.setUseGmt(getBoolean("UseGMTForDates", false));
			reportDateSettings.setConvertToGmt(getBoolean("convertdatetimetogmt", false));
			reportDateSettings.setSourceGmt(getBoolean("ReportsGMTTime", true));
			reportDateSettings.setPreferredFormats(new String[] { getProperty("PreferredDateFormats") });
			if (!StringUtil.isEmpty(getProperty("SourceDatetimeStringFormat"))) 
			{
				reportDateSettings.setDateTimeFormat(getProperty("SourceDatetimeStringFormat"));
			}
			else 
			{
				reportDateSettings.setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
			}
			reportDateSettings.setDateFormat("yyyy-MM-dd");
			reportDateSettings.setReplaceInvalidDatesWithNull(getBoolean("replaceinvaliddateswithnull", false));
			reportDateSettings.setReplaceInvalidValuesWithNull(getBoolean("ReplaceInvalidValuesWithNull", false));
			reportDateSettings.setMode(DateSettings.Mode.Server);
			// defaulttimestampscale defaults to 3 when missing or unreadable, since getInt falls
			// back on any exception.
			reportDateSettings.setTimestampScale(getInt("defaulttimestampscale", 3));
			// An empty or missing EmptyDateValue becomes null.
			reportDateSettings.setEmptyDateValue(StringUtil.ifEmpty(getProperty("EmptyDateValue"), null));
		}
		return reportDateSettings;
	}

	@Override
	public DateSettings getPlainDateSettings() 
	{
		if (plainSettings == null) 
		{
			// Left exactly as Defaults.create makes it; no property is applied.
			plainSettings = DateSettings.Defaults.create();
		}
		return plainSettings;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		// Any exception from the conversion returns defaultValue, so a bad property value never
		// fails the caller; getInt below works the same way.
		try {
			return StringUtil.toBoolean(getProperty(key), defaultValue);
		}
		catch (Exception x) {
			return defaultValue;
		}
	}

	@Override
	public int getInt(String key, int defaultValue) {
		try {
			return StringUtil.toInt(getProperty(key), defaultValue);
		}
		catch (Exception x) {
			return defaultValue;
		}
	}

	@Override
	public Object getOptionValue(ConnectionOption key) 
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getOptionString(ConnectionOption key, String defaultValue) 
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String[] getOptionStrings(ConnectionOption key, String[] defaultValue) 
	{
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Unlike getOptionValue, getOptionString, getOptionStrings and getOptionInt, which throw, this
	 * returns the caller's default for every option.
	 */
	@Override
	public boolean getOptionBoolean(ConnectionOption key, boolean defaultValue) 
	{
		return defaultValue;
	}

	@Override
	public int getOptionInt(ConnectionOption key, int defaultValue) 
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getProviderName() 
    {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public QueryPlanner getPlanner() 
    {
		throw new RuntimeException("Not implemented");
	}

}
