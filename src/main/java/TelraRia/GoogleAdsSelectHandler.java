/*
 * Runs a SELECT against a SOAP reporting service and fixes up each returned row before committing
 * it. execute rejects non-SELECT statements, then walks the column metadata to fill lookup tables
 * for aggregate and array columns, split timestamp columns, renamed columns and custom fields, and
 * writes the request settings into header. send gets this handler as its RowListener; onRow uses
 * those tables to rebuild dates, map custom fields and join multi-valued columns, and the total it
 * reads is passed to addPageTokens after send.
 */
package TelraRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Submits a select request and processes one page of the resultset.
 */
public class GoogleAdsSelectHandler extends AdsRequestBase implements RowListener, RequestHandler 
{
	// Data structure for tracking the split date columns
	public class DateIndexes 
	{
		/**
		 * Positions, in the row's value vector, of each split date part and of the column that
		 * receives the combined value.
		 */
		private int year, month, day, hour, minute, second, timezone, valueIndex;
		/**
		 * The no-argument constructor leaves pending true, meaning the positions are still
		 * unknown; the full constructor clears it.
		 */
		private boolean pending = true;

		/**
		 * The parameters put _valueIndex before _timezone, unlike the field order, and onRow
		 * passes its arguments in that order.
		 */
		public DateIndexes(int _year, int _month, int _day, int _hour, int _minute, int _second, int _valueIndex, int _timezone) 
		{
			year = _year;
			month = _month;
			day = _day;
			hour = _hour;
			minute = _minute;
			second = _second;
			timezone = _timezone;
			valueIndex = _valueIndex;
			pending = false;
		}

		public DateIndexes() 
		{		
		}

		public int getYear() 
		{
			return year;
		}

		public int getMonth() 
		{
			return month;
		}

		public int getDay() 
		{
			return day;
		}

		public int getHour() 
		{
			return hour;
		}

		public int getMinute() 
		{
			return minute;
		}

		public int getSecond() 
		{
			return second;
		}

		public int getTimezone() 
		{
			return timezone;
		}

		public int getValueIndex() 
		{
			return valueIndex;
		}

		public boolean isPending() 
		{
			return pending;
		}
	}

	// Fields
	private final Hashtable<String, DateIndexes> dateIndexes = new Hashtable<String, DateIndexes>();

	private HashMap columnIndexes; // Used for fetching indexes of normally handled data.
	private final Hashtable renamedColumns = new Hashtable(); // Used for handling renamed columns.

	// Custom field columns.
	private final Hashtable customFieldNames = new Hashtable();
	/**
	 * Keyed, like customFieldNames, by custom field id; holds the column's java.sql.Types code as
	 * an Integer, read back when values are written.
	 */
	private final Hashtable customFieldTypes = new Hashtable();
	private final Hashtable<String, Hashtable<String, String>> customFieldOptions = new Hashtable<String, Hashtable<String, String>>();
	private final ArrayList<String> toggleFieldIds = new ArrayList<String>(); // Custom field IDs that are toggles.

	private final ArrayList<TableMetadata> aggregateFields = new ArrayList<TableMetadata>();
	private final ArrayList<TableMetadata> arrayFields = new ArrayList<TableMetadata>();

	private int totalResultSetSize = 0; // Used to enable paging within a resultset.

	/**
	 * Begin processing the request.
	 */
	@Override
	public void execute(RequestContext ctx) throws ScalarFunctionException 
	{
		prepare(ctx);

		if (query.getStatementType() != StatementType.SELECT) 
		{
			throw ApiExceptions.create("The SQL statement '{0}' is not supported.", query.getSql());
		}

		// The SOAP method name comes from the selectSoapMethod input, falling back to the table's
		// OTHER:SELECTSOAPMETHOD property when the input is empty; the filter element name falls
		// back to filterStatement the same way.
		String methodName = StringUtil.ifEmpty(ctx.getInput("selectSoapMethod"), resultSet.getProperty("OTHER:SELECTSOAPMETHOD"));
		String filterKey = StringUtil.ifEmpty(header.get("filter"), "filterStatement");
		XmlDocument soapReq = AdsRequestBase.buildSoapRequest(version, networkCode, methodName);
		resultMapper.init(soapReq, methodName, filterKey);
		String url = this.endpointUrl + resultMapper.getServiceName();
		String xpath = (StringUtil.isEmpty(ctx.getInput("relativeXPath"))) ? resultSet.getProperty("OTHER:RELATIVEXPATH") : ctx.getInput("relativeXPath");
		String respPath = methodName + "Response";
		// Fills the XPath template with the response element name, which is the method name plus
		// Response.
		String repXpath = StringUtil.format(xpath, new String[] { respPath });

		for (TableMetadata curCol : columnMetadata.getColumns()) 
		{
			// Aggregated columns are joined as they are, array columns with commas.
			if (!StringUtil.isEmpty(curCol.getProperty("OTHER:AGGREGATE"))) 
				aggregateFields.add(curCol);
			else if (StringUtil.toBoolean(curCol.getProperty("other:isarray"), false))
				arrayFields.add(curCol);

			String columnName = curCol.getColumnName();

			// Set up data structures for tracking components of split dates.
			if (curCol.getDataType() == Types.TIMESTAMP) 
				dateIndexes.put(columnName, new DateIndexes());
				
			// Handle column names that contain a "/" character.
			String realName = curCol.getProperty("OTHER:REALNAME");
			String delXpath = curCol.getProperty("OTHER:DELIMITEDXPATH");

			ReportUtil.registerAggregate(curCol, header, "OTHER:AGGREGATE",  "aggregatexpaths#", "aggregatenames#", StringUtil.replace(repXpath,  "soap:",  ""));
			
			if (!StringUtil.isEmpty(realName)) 
			{
				// Example: real name Stats/Clicks becomes stats_clicks; when the column is named
				// otherwise, onRow also files the stats_clicks position under the lowercased
				// column name.
				String lowName = StringUtil.replace(realName.toLowerCase(), "/", "_");

				if (!StringUtil.equalsIgnoreCase(lowName, columnName)) 
					renamedColumns.put(lowName, columnName.toLowerCase());
			}
			else if (!StringUtil.isEmpty(delXpath)) 
			{
				// Only columns without a real name use a delimited XPath, which is appended to the
				// repeat XPath and paired with the column name.
				header.set("delimitedxpaths#", repXpath + delXpath);
				header.set("delimitedvalues#", columnName);
			}

			if (isEntityQuery && !StringUtil.isEmpty(curCol.getProperty("OTHER:CUSTOMID"))) 
			{
				String cfid = curCol.getProperty("OTHER:CUSTOMID");
				customFieldNames.put(cfid, columnName.toLowerCase());
				customFieldTypes.put(cfid, curCol.getDataType());

				if (!StringUtil.isEmpty(curCol.getProperty("OTHER:CUSTOMFIELDIDS"))) 
				{
					// The two comma lists are parallel, ids[i] mapping to names[i]; a names list
					// shorter than ids throws ArrayIndexOutOfBoundsException.
					String[] ids = StringUtil.split(curCol.getProperty("OTHER:CUSTOMFIELDIDS"), ',');
					String[] names = StringUtil.split(curCol.getProperty("OTHER:CUSTOMFIELDVALUES"), ',');
					Hashtable options = new Hashtable<String, String>();

					for (int i = 0; i < ids.length; i++) 
						options.put(ids[i], names[i]);

					customFieldOptions.put(cfid, options);
				}

				if (StringUtil.equalsIgnoreCase(curCol.getProperty("OTHER:CUSTOMFIELDTYPE"), "toggle")) 
					toggleFieldIds.add(cfid);
			
			}
		}

		String payload = resultMapper.buildQuery(resultMapper.buildLimitClause(request, header, (SelectStatement) query.getStatement()));
		header.set("isCustomTable", StringUtil.boolToString(isEntityQuery));
		header.set("responsePath", respPath);
		header.set("postData", payload);
		header.set("url", url);
		header.set("repeatElementXPath", repXpath);
		header.set("requestType", "POST");

		// send is given this handler as its RowListener, so onRow reads the tables filled above
		// for the response rows.
		request.send(new SoapResponseHandler(), header, this);

		// Client side storage of tokens for paging.
		addPageTokens(query.getStatement(), totalResultSetSize);
	}

	/**
	 * Stores, once per state store, the row offsets at which later pages start; if a token list
	 * already exists it returns unchanged. Example: offset 0, no limit, size 1200 and PageSize 500
	 * give tokens 500 and 1000; a limit of 700 caps the end at 700, leaving only 500.
	 */
	private void addPageTokens(SqlStatement query, int size) throws ScalarFunctionException 
	{
		StateStore state = ReportUtil.getState(request);
		TokenList tokens = (TokenList) state.get("tokenlist");

		if (tokens != null)
			return;

		SelectList selList = (SelectList) query;
		// A negative offset counts as 0, and when a limit is set the end is the smaller of size
		// and offset plus limit.
		int toSkip = Math.max(selList.getOffset(), 0);
		int toReturn = size;

		if (selList.getLimit() > 0) 
			toReturn = Math.min(toReturn, toSkip + selList.getLimit());

		tokens = new TokenList();
		// PageSize is positive: init asks for 500 rows a page when it is not set.
		int rowsPerPage = StringUtil.toInt(header.get("PageSize"));

		for (int i = toSkip + rowsPerPage; i < toReturn; i += rowsPerPage) 
			tokens.add(StringUtil.fromInt(i));

		state.put("tokenlist", tokens);
	}

	/**
	 * Processes one row of the response.
	 */
	@Override
	public void onRow(SettingsMap original) throws ScalarFunctionException 
	{
		// Column indexes are read from each row's own map (rows of a response share positions) and
		// get the renamed columns as aliases.
		if (columnIndexes != original.getColumnIndexes()) 
		{
			// Runs only when a row brings a different index map object; the aliases are added into
			// that map itself, so rows sharing it already see them.
			columnIndexes = original.getColumnIndexes();

			// Add in renamed columns.
			for (Enumeration e = renamedColumns.keys(); e.hasMoreElements();) 
			{
				Object key = e.nextElement();
				Object value = columnIndexes.get(key);
				Object alias = renamedColumns.get(key);
				if (value != null)
					columnIndexes.put(alias, value);
			}
		}

		Vector props = original.getValues();

		if (isEntityQuery)
			applyCustomFieldValues(original);

		// Combine date components.
		for (Enumeration e = dateIndexes.keys(); e.hasMoreElements();) 
		{
			// Any failure for one date column, such as a missing split column or an unparsable
			// date, is swallowed: that column keeps its raw value and, if still pending, is tried
			// again on the next row.
			try 
			{
				String key = (String) e.nextElement();
				DateIndexes curIndex;
				
				// Resolved once per column from the lowercased key with the suffixes _date_year,
				// _date_month, _date_day, _hour, _minute, _second and _timezoneid, plus the bare
				// key as the target position.
				if (dateIndexes.get(key).isPending()) 
				{
					curIndex = new DateIndexes(
							((Integer) columnIndexes.get(key.toLowerCase() + "_date_year")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_date_month")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_date_day")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_hour")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_minute")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_second")).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase())).intValue(), 
							((Integer) columnIndexes.get(key.toLowerCase() + "_timezoneid")).intValue());
							dateIndexes.put(key, curIndex);
				}
				else 
				{
					curIndex = dateIndexes.get(key);
				}

				String year = (String) props.get(curIndex.getYear());
				String month = (String) props.get(curIndex.getMonth());
				String day = (String) props.get(curIndex.getDay());
				String hour = (String) props.get(curIndex.getHour());
				String minute = (String) props.get(curIndex.getMinute());
				String second = (String) props.get(curIndex.getSecond());
				String timezone = (String) props.get(curIndex.getTimezone());
				// The parts are joined as year-month-day hour:minute:second, parsed with the row's
				// time zone value, and written to the target position as an ISO timestamp with a
				// numeric offset.
				String finalDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
				props.set(curIndex.getValueIndex(), DateTimeValue.parse(finalDate, timezone).format("yyyy-MM-dd'T'HH:mm:ssZ"));
			}
			catch (Exception x) 
			{
			}
		}

		// Handle general paging cases.
		if (columnIndexes.containsKey("totalresultsetsize")) 
			totalResultSetSize = StringUtil.toInt((String) props.get(((Integer) columnIndexes.get("totalresultsetsize")).intValue()), totalResultSetSize);

		// Handle cases where values are returned as multiple elements.
		for (int i = 0; i < aggregateFields.size(); i++) 
		{
			TableMetadata curCol = aggregateFields.get(i);

			// Only columns holding more than one value are rewritten. Example: values a, b and c
			// become abc here and a,b,c in the array loop below.
			if (original.getValueCount(curCol.getColumnName()) > 1) 
			{
				StringBuilder data = new StringBuilder();

				for (int j = 0; j < original.getValueCount(curCol.getColumnName()); j++) 
					data.append(original.getValue(curCol.getColumnName(), j));

				original.set(curCol.getColumnName(), data.toString());
			}
		}

		for (int i = 0; i < arrayFields.size(); i++) 
		{
			TableMetadata curCol = arrayFields.get(i);

			if (original.getValueCount(curCol.getColumnName()) > 1) 
			{
				StringBuilder data = new StringBuilder();
				int size = original.getValueCount(curCol.getColumnName());

				for (int j = 0; j < size; j++) 
				{
					if (j > 0 && j < size)
						data.append(",");

					data.append(original.getValue(curCol.getColumnName(), j));
				}

				original.set(curCol.getColumnName(), data.toString());
			}
		}

		request.commitRow();
	}

	/**
	 * Iterate over the custom fields and set their values as appropriate.
	 */ 
	private void applyCustomFieldValues(SettingsMap original) throws ApiException
	{
		// Values are gathered by custom field id and written after the loop, so when two elements
		// carry the same id the later one wins.
		Hashtable values = new Hashtable();

		// The row holds the markup of each customFieldValues element, one value per element.
		for (int j = 0; j < original.getValueCount("customfieldvalues"); j++) 
		{
			String markup = original.getValue("customfieldvalues", j);
			if (markup == null) 
				continue;
			org.w3c.dom.Element cf = XmlUtil.parse(markup).getDocumentElement();
			String cfType = cf.getAttribute("xsi:type");
					
					// Only these two xsi:type values are read: plain values come from the nested
					// value element's own value child, drop-down ones from the option id, replaced
					// by its label when the field has options.
					if (StringUtil.equalsIgnoreCase(cfType, "CustomFieldValue") || StringUtil.equalsIgnoreCase(cfType, "DropDownCustomFieldValue")) 
					{
						String cfId = childText(cf, "customFieldId");
						String cfValue = null;

						if (StringUtil.equalsIgnoreCase(cfType, "CustomFieldValue")) 
						{
							cfValue = childText(child(cf, "value"), "value");

							// Handle the possibility that a custom field is a toggle.
							if (toggleFieldIds.contains(cfId)) 
								cfValue = (StringUtil.equalsIgnoreCase(cfValue, "true")) ? "Yes" : "No";
						}
						else 
						{
							cfValue = childText(cf, "customFieldOptionId");

							if (customFieldOptions.containsKey(cfId)) 
								cfValue = customFieldOptions.get(cfId).get(cfValue);

						}

						// Ids not registered from the column metadata are dropped; FLOAT fields
						// are reformatted from their float value, with 0 as the parse fallback,
						// and a conversion exception leaves the text unchanged.
						if (customFieldTypes.containsKey(cfId)) 
						{
							if (((Integer) customFieldTypes.get(cfId)).intValue() == Types.FLOAT) 
							{
								try 
								{
									cfValue = StringUtil.floatToString(StringUtil.toFloat(cfValue, 0.0F));
								}
								catch (ScalarFunctionException e) 
								{
								}
							}
							values.put(cfId, cfValue);
						}
					}
		}

		for (Enumeration e = values.keys(); e.hasMoreElements();) 
		{
			String key = (String) e.nextElement();
			String value = (String) values.get(key);

			original.set((String) customFieldNames.get(key), value);
		}
	}

	/** The first child element of that local name, or null. */
	private static org.w3c.dom.Element child(org.w3c.dom.Element parent, String name) 
	{
		// Compares local names, so a prefixed tag still matches, and a null parent yields null
		// instead of throwing.
		for (org.w3c.dom.Element c : parent == null ? new ArrayList<org.w3c.dom.Element>() : XmlUtil.childElements(parent)) 
			if (XmlUtil.localName(c.getTagName()).equals(name)) 
				return c;
		return null;
	}

	/** The text of the first child element of that local name, or null. */
	private static String childText(org.w3c.dom.Element parent, String name) 
	{
		org.w3c.dom.Element c = child(parent, name);
		return c == null ? null : c.getTextContent();
	}

	@Override
	public String getDescription() 
	{
		return "";
	}

}
