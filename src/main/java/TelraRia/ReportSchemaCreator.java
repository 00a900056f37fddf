/*
 * Builds the schema of a reporting view from dimension, metric and custom field lists and writes
 * it out. generateReport reads comma-separated inputs and can merge in the columns of a base
 * report, sorted by their stored internal type. It then adds fields in a fixed order: dimensions,
 * metrics, dimension attributes, primitive custom fields, dropdown custom fields, custom dimension
 * keys and three date pseudo columns. Each column passes through addField or addPseudoColumn to
 * addColumn, which adds a VARCHAR column to the shared columnMetadata using the pager's table
 * names, so the pager must exist before any column is added. The schema text then goes to a file,
 * the output stream or the FileData result.
 */
package TelraRia;

import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ReportSchemaCreator extends AdsRequestBase implements ReportOperation {

	/** The table properties of the schema being built. */
	private Pager pager;



	// Real names of the columns that are added as dimension attributes instead of dimensions
	static final private String[] knownColumnNames = new String [] {
		"ADVERTISER_CREDIT_STATUS",
		"ADVERTISER_EXTERNAL_ID",
		"ADVERTISER_LABELS",
		"ADVERTISER_LABEL_IDS",
		"ADVERTISER_PRIMARY_CONTACT",
		"ADVERTISER_TYPE",
		"AD_UNIT_CODE",
		"CHILD_PARTNER_NAME",
		"CONTENT_CMS_NAME",
		"CONTENT_CMS_VIDEO_ID",
		"CREATIVE_CLICK_THROUGH_URL",
		"CREATIVE_OR_CREATIVE_SET",
		"CREATIVE_SSL_COMPLIANCE_OVERRIDE",
		"CREATIVE_SSL_SCAN_RESULT",
		"LINE_ITEM_AVERAGE_NUMBER_OF_VIEWERS",
		"LINE_ITEM_COMPUTED_STATUS",
		"LINE_ITEM_CONTRACTED_QUANTITY",
		"LINE_ITEM_COST_PER_UNIT",
		"LINE_ITEM_COST_TYPE",
		"LINE_ITEM_CREATIVE_END_DATE",
		"LINE_ITEM_CREATIVE_START_DATE",
		"LINE_ITEM_CURRENCY_CODE",
		"LINE_ITEM_DELIVERY_INDICATOR",
		"LINE_ITEM_DELIVERY_PACING",
		"LINE_ITEM_DISCOUNT",
		"LINE_ITEM_END_DATE_TIME",
		"LINE_ITEM_EXTERNAL_ID",
		"LINE_ITEM_FREQUENCY_CAP",
		"LINE_ITEM_GOAL_QUANTITY",
		"LINE_ITEM_LABELS",
		"LINE_ITEM_LABEL_IDS",
		"LINE_ITEM_LAST_RECONCILIATION_DATE_TIME",
		"LINE_ITEM_LIFETIME_CLICKS",
		"LINE_ITEM_LIFETIME_IMPRESSIONS",
		"LINE_ITEM_NON_CPD_BOOKED_REVENUE",
		"LINE_ITEM_OPTIMIZABLE",
		"LINE_ITEM_PRIORITY",
		"LINE_ITEM_RECONCILIATION_STATUS",
		"LINE_ITEM_SPONSORSHIP_GOAL_PERCENTAGE",
		"LINE_ITEM_START_DATE_TIME",
		"MASTER_COMPANION_TYPE",
		"ORDER_AGENCY",
		"ORDER_AGENCY_ID",
		"ORDER_BOOKED_CPC",
		"ORDER_BOOKED_CPM",
		"ORDER_END_DATE_TIME",
		"ORDER_EXTERNAL_ID",
		"ORDER_IS_PROGRAMMATIC",
		"ORDER_LABELS",
		"ORDER_LABEL_IDS",
		"ORDER_LIFETIME_CLICKS",
		"ORDER_LIFETIME_IMPRESSIONS",
		"ORDER_PO_NUMBER",
		"ORDER_SALESPERSON",
		"ORDER_SECONDARY_SALESPEOPLE",
		"ORDER_SECONDARY_TRAFFICKERS",
		"ORDER_START_DATE_TIME",
		"ORDER_TRAFFICKER",
		"ORDER_TRAFFICKER_ID",
		};

	/**
	* Creates the schema of a report from its dimensions, metrics and custom fields and
	* writes it to a file, to the output stream or to the FileData output.
	* @param reqContext the request context
	* @exception ApiException an error occurred
	*/
	@Override
	public void generateReport(RequestContext reqContext) throws ApiException
	{
		super.init(reqContext);

		// The createschema permission is always checked, and diskio is checked only when a file
		// name is given.
		connection.checkPermission("createschema", "CreateReportSchema");

		String sFileName = reqContext.getInput("fileName");

		if (!StringUtil.isEmpty(sFileName))
			connection.checkPermission("diskio", "CreateReportSchema");

		OutputStream outputStream = (OutputStream) reqContext.getParam("stream:FileStream");

		// get required values
		String sReportName = reqContext.getInput("reportName");
		String sBaseReportName = reqContext.getInput("BaseReportName");
		ArrayList vDimensions = splitCsv(reqContext.getInput("dimensions"));
		ArrayList vDimensionAttributes = new ArrayList();
		ArrayList vMetrics = splitCsv(reqContext.getInput("metrics"));
		ArrayList vCustomFieldIdsPrimitive = splitCsv(reqContext.getInput("customFieldIdsPrimitive"));
		ArrayList vCustomFieldIdsDropdown = splitCsv(reqContext.getInput("customFieldIdsDropdown"));
		ArrayList vCustomDimensionKeyIds = splitCsv(reqContext.getInput("customDimensionKeyIds"));

		HashMap realNamesMap = new HashMap();

		// Merging a base report appends to lists that may already hold the caller's inputs, and
		// duplicates are not removed.
		if (!StringUtil.isEmpty(sBaseReportName)) {
			// parse the report and get the dimensions and metrics that define this default report
			TableMetadata [] aColumns = ReportUtil.loadColumnMetadata(connection, sBaseReportName).getColumns();

			for (int iColumnIndex = 0; iColumnIndex < aColumns.length; iColumnIndex++) {
				TableMetadata column = aColumns[iColumnIndex];
				String sValue = column.getColumnName();
				String sInternalType = column.getProperty("OTHER:INTERNALTYPE");

				// save the real name of the column, falling back to the column name
				String sRealName = column.getProperty("OTHER:REALNAME");

				realNamesMap.put(sValue, StringUtil.ifEmpty(sRealName, sValue));

				// The OLAP type is tested first, so a Measure column counts as a metric whatever
				// its internal type.
				if (StringUtil.equalsIgnoreCase("Measure", column.getProperty("other:OLAPType"))) {
					vMetrics.add(sValue);
				}
				else if (StringUtil.equalsIgnoreCase("dimensions", sInternalType)) {
					vDimensions.add(sValue);
				}
				else if (StringUtil.equalsIgnoreCase("dimensionAttributes", sInternalType)) {
					vDimensionAttributes.add(sValue);
				}
				else if (StringUtil.equalsIgnoreCase(sInternalType, "customFieldIds")) {
					// custom field dropdowns have two associated fields
					if (iColumnIndex < aColumns.length-1 && StringUtil.endsWith(aColumns[iColumnIndex+1].getProperty("OTHER:REALNAME"), "_optionid", true)) {
						// Example: a column named 123_VALUE whose next column has a real name
						// ending in _optionid gives dropdown id 123, and the loop skips that next
						// column. Without such a follower, 123 becomes a primitive field. The
						// bounds test keeps the last column from reading past the array.
						vCustomFieldIdsDropdown.add(sValue.replace("_VALUE", ""));
						
						// skip the _optionid field, it's the second column associated with a custom field dropdown
						iColumnIndex++;
					}
					else {
						vCustomFieldIdsPrimitive.add(sValue.replace("_VALUE", ""));
					}
				} 
				else if (StringUtil.equalsIgnoreCase(sInternalType, "customDimensionKeyIds")) {
					// Example: 77_ID gives key id 77. replace removes every occurrence of _ID in
					// the name, not only a suffix.
					vCustomDimensionKeyIds.add(sValue.replace("_ID", ""));
					
					// skip the _NAME field, it's the second column associated with a custom key
					iColumnIndex++;
				}
			}
		}

		// At least one metric is required, plus at least one dimension or dimension attribute.
		if ((vDimensions.size() == 0 && vDimensionAttributes.size() == 0) || vMetrics.size() == 0)
			throw ApiExceptions.create("The attribute Metrics and Dimensions are required by {0}.", "CreateReportSchema");

		// Each field's position is its index in its own list, and this counter only totals the
		// columns added so that the pseudo columns come after them. Example: two dimensions, three
		// metrics and nothing else give 5, so StartDate is 5, EndDate 6 and DateRangeType 7.
		int iColumnIndex = 0;

		ArrayList alOptionalAttributes = new ArrayList();

		// Optional attributes are kept as a flat name-value list, and header values that are empty
		// are left out entirely.
		putAttribute("other:version", "20", alOptionalAttributes);

		// add the user defined special attributes as pager optional attributes
		putAttribute("other:adUnitView", header.get("adUnitView"), alOptionalAttributes);
		putAttribute("other:reportCurrency", header.get("reportCurrency"), alOptionalAttributes);
		putAttribute("other:timeZoneType", header.get("timeZoneType"), alOptionalAttributes);

		putAttribute("IsStandardTable", "false", alOptionalAttributes);

		// The pager supplies the catalog, schema and table name for every column added below.
		pager = new Pager("Acme", "GoogleAdsManager", sReportName, "VIEW", null, null, false, alOptionalAttributes);

		columnMetadata = new ColumnMetadata();

		// add the dimensions and metrics

		for (int iDimensionIndex = 0; iDimensionIndex < vDimensions.size(); iDimensionIndex++) {
			String sDimension = (String) vDimensions.get(iDimensionIndex);
			String sRealName = (String) realNamesMap.get(sDimension);

			// known columns are added as dimension attributes (a dimension given directly is its real name)
			if (StringUtil.contains(knownColumnNames, StringUtil.ifEmpty(sRealName, sDimension))) {
				// Moved dimensions are appended to the attribute list and added by the third loop,
				// which counts them at that point.
				vDimensionAttributes.add(sDimension);
			}
			else {
				// Dimensions are tagged with OLAP type DimensionAttribute while attributes get
				// none. Without a base report the real name is null, so no REALNAME property is
				// stored.
				addField(iDimensionIndex, "dimensions", sDimension, sRealName, null, "DimensionAttribute", "This field is a dynamic dimension and maps to the corresponding report field.");
				iColumnIndex++;
			}
		}

		for (int iMetricsIndex = 0; iMetricsIndex < vMetrics.size(); iMetricsIndex++) {
			String sMetric = (String) vMetrics.get(iMetricsIndex);
			String sRealName = (String) realNamesMap.get(sMetric);

			addField(iMetricsIndex, "columns", sMetric, sRealName, null, "Measure", "This field is a dynamic metric and maps to the corresponding report field.");
			iColumnIndex++;
		}

		for (int iDimAttributeIndex = 0; iDimAttributeIndex < vDimensionAttributes.size(); iDimAttributeIndex++) {
			String sDimAttribute = (String) vDimensionAttributes.get(iDimAttributeIndex);
			String sRealName = (String) realNamesMap.get(sDimAttribute);

			addField(iDimAttributeIndex, "dimensionAttributes", sDimAttribute, sRealName, null, null, "This field is a dynamic dimension attribute and maps to the corresponding report field.");
			iColumnIndex++;
		}

		// add the user-defined fields
		if (vCustomFieldIdsPrimitive.size() > 0) {
			for (int index = 0; index < vCustomFieldIdsPrimitive.size(); index++) {
				addReportField(index, "customFieldIds", (String)vCustomFieldIdsPrimitive.get(index), "{0}_VALUE", "cf[{0}]_value", "Value of an additional, user-created field on an entity.");

				iColumnIndex++;
			}
		}

		if (vCustomFieldIdsDropdown.size() > 0) {
			for (int index = 0; index < vCustomFieldIdsDropdown.size(); index++) {
				addReportField(index, "customFieldIds", (String)vCustomFieldIdsDropdown.get(index), "{0}_VALUE", "cf[{0}]_value", "Value of an additional, user-created field on an entity.");

				iColumnIndex++;
				
				// Each dropdown id produces two columns, a value and an option id, and a later
				// base-report parse recognises them as a pair through the _optionid suffix.
				addReportField(index, "customFieldIds", (String)vCustomFieldIdsDropdown.get(index), "{0}_OPTION_ID", "cf[{0}]_optionid", "Option ID of an additional, user-created field on an entity.");

				iColumnIndex++;
			}
		}

		if (vCustomDimensionKeyIds.size() > 0) {
			for (int index = 0; index < vCustomDimensionKeyIds.size(); index++) {
				addReportField(index, "customDimensionKeyIds", (String)vCustomDimensionKeyIds.get(index), "{0}_ID", "dimension.top_level_custom_targeting_key[{0}]_id", "The ID of the CustomTargetingValue. CustomTargetingValue represents a value used for custom targeting.");

				iColumnIndex++;
				
				// Custom dimension keys also produce an ID and a NAME column, which match the pair
				// skipped when a base report is parsed.
				addReportField(index, "customDimensionKeyIds", (String)vCustomDimensionKeyIds.get(index), "{0}_NAME", "dimension.top_level_custom_targeting_key[{0}]_value", "Name of the CustomTargetingValue. CustomTargetingValue represents a value used for custom targeting.");

				iColumnIndex++;
			}
		}

		// add the pseudo columns

		addPseudoColumn(iColumnIndex++, "StartDate", "startDate", "true", "The start date of the custom date range. The start date must be earlier than or the same as the end date.");
		// StartDate and EndDate are flagged as required custom date filters and DateRangeType is
		// not. The post-increments give the three columns consecutive positions.
		addPseudoColumn(iColumnIndex++, "EndDate", "endDate", "true", "The end date of the custom date range. The end date cannot be later than today's date.");
		addPseudoColumn(iColumnIndex, "DateRangeType", "dateRangeType", "false", "The period of time for which the reporting data is being generated. Supported values are: TODAY, YESTERDAY, LAST_WEEK, LAST_MONTH, LAST_3_MONTHS, REACH_LIFETIME, CUSTOM_DATE, NEXT_DAY, NEXT_90_DAYS, NEXT_WEEK, NEXT_MONTH, CURRENT_AND_NEXT_MONTH, NEXT_QUARTER, NEXT_3_MONTHS, NEXT_12_MONTHS. In order to define custom time periods, set this to CUSTOM_DATE.");

		String sSuccess = "True";
		String sFileData = "";

		// generate the schema
		try {
			SettingsMap settings = reqContext.getSettingsMap();

			String sSchemaXML = ReportUtil.buildSchema(pager, columnMetadata.getColumns(), settings, "doubleclickfpadoGenerateReport", null, null, null, null, false);

			// A file name takes precedence, then FileData when no stream was supplied, then the
			// stream.
			if (!StringUtil.isEmpty(sFileName)) {
				FileOutput.write(reqContext, sSchemaXML, sFileName, FileOutput.CREATE_FOLDERS, false);
			}
			else if (outputStream == null) {
				sFileData = StringUtil.toFileData(sSchemaXML);
			}
			else {
				outputStream.write(StringUtil.toBytes(sSchemaXML));
			}
		}
		catch (Exception schemaEx) {
			// Any failure in building or writing the schema shows up only as Success False with
			// FileData left empty, and the row is still committed.
			sSuccess = "False";
		}

		reqContext.setValue("Success", sSuccess);
		reqContext.setValue("FileData", sFileData);

		reqContext.commitRow();
	}

	/**
	* Splits a comma-separated list into its entries.
	* @return a list of the strings or an empty list
	**/

	private ArrayList splitCsv(String csvList) {

		// A null or empty input gives a new empty list that callers can append to.
		if (StringUtil.isEmpty(csvList))
			return new ArrayList();

		return StringUtil.toList(StringUtil.split(csvList, true, ",", true));
	}

	/**
	 * Adds a custom or user-defined column to the schema.
	 * @param index the position of the column
	 * @param internalType the corresponding internal type of the column
	 * @param id the ID that is put into the patterns
	 * @param sIdPattern the pattern of the column name
	 * @param sRealNamePattern the pattern of the real name of the column
	 * @param description the column description
	 */

	private void addReportField(int index, String internalType, String id, String sIdPattern, String sRealNamePattern, String description) {
		// Example: id 123 with patterns {0}_VALUE and cf[{0}]_value gives column 123_VALUE with
		// real name cf[123]_value, and the raw id is kept as the custom id.
		String sId = StringUtil.format(sIdPattern, id);
		String sRealName = StringUtil.format(sRealNamePattern, id);

		addField(index, internalType, sId, sRealName, id, null, description);
	}

	/**
	 * putAttribute skips a null or empty realName or customId, so those properties are then
	 * absent.
	 */
	private void addField(int index, String internalType, String id, String realName, String customId, String OLAPType, String description) {
		Hashtable h = new Hashtable();

		putAttribute("OTHER:INTERNALTYPE", internalType, h);
		putAttribute("OTHER:REALNAME", realName, h);
		putAttribute("OTHER:CUSTOMID", customId, h);

		addColumn(index, id, h, OLAPType, description);
	}

	/**
	 * The isRequired string is stored as the CUSTOMDATEFILTER property, and every pseudo column is
	 * marked with ispseudocolumn true.
	 */
	private void addPseudoColumn(int colIndex, String columnName, String XPath, String isRequired, String description) {
		Hashtable h = new Hashtable();

		putAttribute("OTHER:SELECTXPATH", XPath, h);
		putAttribute("OTHER:CUSTOMDATEFILTER", isRequired, h);
		putAttribute("other:ispseudocolumn", "true", h);

		addColumn(colIndex, columnName, h, null, description);
	}

	private void addColumn(int position, String name, Hashtable h, String OLAPType, String description) {
		// Only DimensionAttribute and Measure, in any letter case, set the OLAP type, stored in
		// canonical spelling, and any other value leaves it unset.
		if (StringUtil.equalsIgnoreCase(OLAPType, "DimensionAttribute"))
			h.put("other:OLAPType", "DimensionAttribute");
		else if (StringUtil.equalsIgnoreCase(OLAPType, "Measure"))
			h.put("other:OLAPType", "Measure");

		// Every column shares type VARCHAR and size 2000, and only position, name, description and
		// properties differ.
		TableMetadata column = new TableMetadata (position,
			pager.getCatalog(),
			pager.getSchema(),
			pager.getTableName(),
			null,
			name,
			null,
			Types.VARCHAR,
			2000,
			0,
			0,
			false,
			false,
			false,
			true,
			false,
			false,
			false,
			description,
			"",
			h
			);

		columnMetadata.add(column);
	}

	private void putAttribute(String attrName, String attrValue, Object container) {
		// Empty values are dropped. A Hashtable maps the name to the value, an ArrayList receives
		// the name and then the value as two entries, and any other container is ignored.
		if (StringUtil.isEmpty(attrValue))
			return;

		if (container instanceof Hashtable) {
			Hashtable h = (Hashtable) container;
			h.put(attrName, attrValue);
		}
		else if (container instanceof ArrayList) {
			ArrayList vAttributes = (ArrayList) container;
			vAttributes.add(attrName);
			vAttributes.add(attrValue);
		}
	}

	@Override
	public String getReportType() { return null; }
}
