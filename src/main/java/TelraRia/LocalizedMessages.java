/*
 * Holds a fixed table of English message templates and hands them back for the default locale,
 * serving as the Localizer given to MessageFormatter. One shared instance is built when the class
 * loads; format and createException pass that instance to MessageFormatter together with the
 * template and its arguments. Templates keep their {n} placeholders, because localize only swaps
 * text and never fills them.
 */
package TelraRia;

import java.util.Hashtable;

public class LocalizedMessages implements Localizer {
	//singleton to hold the messages
	public static LocalizedMessages instance = new LocalizedMessages();
	//Hashtable to hold the localized messages
	private Hashtable<String, String> messages = null;

	/**
	 * Keys are the exact source strings, punctuation and placeholders included, so a caller must
	 * pass a key word for word to get a match. Most values repeat their key; the not-opened entry
	 * differs by a capital C in Connection.
	 */
	protected LocalizedMessages(){
		messages = new Hashtable<String, String>();
		messages.put("The '{0}' connection is not opened", "The '{0}' Connection is not opened");
		messages.put("The IDataConnection must be set.", "The IDataConnection must be set.");
		messages.put("The '{0}' connection open failed: {1}", "The '{0}' connection open failed: {1}" );
		messages.put("The '{0}' data type is not supported.", "The '{0}' data type is not supported.");
		messages.put("The query string is empty.", "The query string is empty.");
		messages.put("The merge operation is not supported in {0} data base.", "The merge operation is not supported in {0} data base.");
		messages.put("The drop table operation is not supported in {0} data base.", "The drop table operation is not supported in {0} data base.");
		messages.put("The create temp table operation is not supported in {0} data base.", "The create temp table operation is not supported in {0} data base.");
		messages.put("'{0}' operation is not supported in '{1}' database.", "'{0}' operation is not supported in '{1}' database.");
		messages.put("Failed to create the temp table '{0}'. Error message: [{1}].","Failed to create the temp table '{0}'. Error message: [{1}].");
		messages.put("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].");
		messages.put("Executed query: DROP TABLE [{0}].", "Executed query: DROP TABLE [{0}].");
		messages.put("Failed to drop table [{0}]. Error message: [{1}].", "Failed to drop table [{0}]. Error message: [{1}].");
		messages.put("The value [{0}] for column [{1}] is not suitable for type: [{2}].", "The value [{0}] for column [{1}] is not suitable for type: [{2}].");
		messages.put("Prepared Parameters: {0}.", "Prepared Parameters: {0}.");
		messages.put("[Parameter Column:{0}, DataType:{1}, Value:{2}]", "[Parameter Column:{0}, DataType:{1}, Value:{2}]");
		messages.put("Started transaction", "Started transaction");
		messages.put("Ended transaction", "Ended transaction");
		messages.put("Executing merge from [{0}] to [{1}]", "Executing merge from [{0}] to [{1}]");
		messages.put("Cache server or cache driver does not support batch operations. Using single statements.", "Cache server or cache driver does not support batch operations. Using single statements.");
		messages.put("Column name '{0}' does not match the name '{1}' found in the cache.", "Column name '{0}' does not match the name '{1}' found in the cache.");
		messages.put("Column {0} datatype '{1}' does not match the datatype found in the cache.","Column {0} datatype '{1}' does not match the datatype found in the cache.");
		messages.put("Column {0} size ({1}) does not match the column size found in the cache ({2}).","Column {0} size ({1}) does not match the column size found in the cache ({2}).");
		messages.put("Data time [{0}] does not fall within the expected range.", "Data time [{0}] does not fall within the expected range.");
		messages.put("The data type {0} is not supported in DDL statement.", "The data type {0} is not supported in DDL statement.");
		messages.put("Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.", "Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.");		
		messages.put("The '{0}' system table does not support.", "The '{0}' system table does not support.");	
		messages.put("The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.","The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.");
		messages.put("Azure Synapse does not support merging with column counts over 1020.", "Azure Synapse does not support merging with column counts over 1020.");
		messages.put("Columns of merge statement cannot be null or empty.", "Columns of merge statement cannot be null or empty.");
		messages.put("Column criteria of merge statement cannot be null or empty", "Column criteria of merge statement cannot be null or empty");
	}

	@Override
	public String localize(String language, String str) {
		String result = str;
		// Lookup happens only for the default locale; any other language returns str unchanged, as
		// does a key with no entry or an empty value.
		if(language.equals(MessageFormatter.DEFAULT_LOCALE))
		{			
			String localized = messages.get(str);
			if(!StringUtil.isEmpty(localized)) result = localized;			
		}
		
		return result;
	}
	
	/**
	 * Formats with this class's table as the localizer.
	 */
	public static String format(String str, Object... formatArray)
	{
		return MessageFormatter.format(instance, str, formatArray);
	}
	/**
	 * The API name is suffixed before reaching MessageFormatter, e.g. "Soap" becomes
	 * "SoapDataAccess".
	 */
	public static ScalarFunctionException createException(String apiName, String str, Object... formatArray)
	{
		return MessageFormatter.createException(instance, dataAccessName(apiName), str, formatArray);
	}	
	
	private static String dataAccessName(String apiName)
	{
		return apiName + "DataAccess";
	}
}
