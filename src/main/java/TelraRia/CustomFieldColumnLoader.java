/*
 * Builds column metadata for a table served by an ad-publisher SOAP service and emits one metadata
 * row per column through the inherited request object. loadColumns chooses one of two paths from
 * the normalized table name. For a supported entity table it queues a fixed list of standard
 * columns and then asks the custom-field service for field definitions. Otherwise it lists saved
 * report queries and derives columns from each report's dimensions and value columns. Parsed
 * result rows come back through onRow, which turns them into ColumnDefinition objects in the
 * shared columns buffer, and loadColumns writes that buffer with addColumn only after the request
 * returns.
 */
package TelraRia;

import java.util.HashMap;
import java.util.Vector;

/**
 * The class is both the ColumnSource that starts the load and the RowListener that receives parsed
 * rows. State set in loadColumns, namely tableName, isEntityQuery and resultSet, is exactly what
 * onRow reads later in the same load, so a loader instance serves one table per loadColumns call
 * and its fields carry over between the two roles.
 */
public class CustomFieldColumnLoader extends AdsRequestBase implements ColumnSource, RowListener
{
  /**
   * Buffer of definitions in the order they will be committed: static columns first, then custom
   * fields or report columns as rows arrive. Nothing in it reaches the request until the final
   * loop of loadColumns. Its current size also supplies the orderInPostData number of each new
   * custom-field column.
   */
  private final Vector<ColumnDefinition> columns = new Vector();
  // Maps report name dimensions to their matching ID dimensions; an empty value means there is no ID dimension.
  private static final HashMap<String, String> criteriaIdNames = new HashMap();
  /**
   * Normalized table name taken from the tablename input. It becomes the table of every
   * custom-field column and the default root of each custom field's insert path, and it selects
   * which static column list addStaticColumns queues.
   */
  private String tableName;
  /**
   * Column-name to position map captured from the first row onRow sees and reused for every later
   * row, so all rows of one response are read with the layout of the first; the cached positions
   * below are resolved against this same map.
   */
  private HashMap columnIndexes;
  /**
   * Each cached row position starts at -1, meaning not yet resolved. onRow fills a position the
   * first time the column map holds its key; a position that stays -1 makes onRow fall back to
   * that field's default value instead of reading the row.
   */
  int entityTypeIndex = -1;
  int isActiveIndex = -1;
  int idIndex = -1;
  int nameIndex = -1;
  int descriptionIndex = -1;
  /**
   * Position of the custom field's data type. The text found there is lower-cased before it is
   * compared with number and drop_down, and the lower-cased text is what gets stored as the
   * column's customFieldType.
   */
  int dataTypeIndex = -1;
  /**
   * Position of the custom field's visibility. When it is unresolved or outside the row,
   * visibility is taken as api_only, which is not full, so such a field is built as a read-only
   * column.
   */
  int visibilityIndex = -1;
  
  /**
   * Entry point of the load. After setup it decides between the custom-field path and the
   * saved-report path, builds one SOAP POST from the inherited column metadata, sends it with this
   * object as the row listener, and finally writes every buffered definition in order. A call
   * therefore produces all metadata rows of one table or none, and the rows appear in the order
   * the columns were buffered.
   */
  @Override
  public void loadColumns(RequestContext requestContext)
    throws ApiException
  {
    // Runs ahead of every read of the inherited request state used below, such as version,
    // networkCode, header, request and columnMetadata.
    init(requestContext);
    // Both service endpoints are formed from the same version segment before the path is known;
    // only one of them is used, chosen by whether the table is an entity table.
    String reportServiceUrl = "https://ads.google.com/apis/ads/publisher/" + this.version + "/ReportService";
    String customFieldServiceUrl = "https://ads.google.com/apis/ads/publisher/" + this.version + "/CustomFieldService";
    // Normalizing first means isSupportedTable, the static column lookup and every custom column's
    // table name all see the same form of the input.
    this.tableName = StringUtil.normalize(requestContext.getInput("tablename"));
    // True selects the custom-field path. False sends the request to the report service and treats
    // the response as a list of saved queries, whatever the table name was.
    this.isEntityQuery = isSupportedTable(this.tableName);
    // These three values are assigned on both branches below; apart from them, the branches differ
    // only in the pager and the static columns that the entity path sets up.
    String url;
    String repeatElementXPath;
    String soapMethod;
    if (this.isEntityQuery)
    {
      // The pager is stored in resultSet because onRow later reads the OTHER:CUSTOMFIELDSLOCATION
      // and OTHER:INSERTUPDATEXPATH properties from it, so it has to exist before send delivers
      // the first row.
      this.resultSet = ReportUtil.createPager(requestContext, this.tableName, false);
      url = customFieldServiceUrl;
      // Names the repeating results element of the getCustomFieldsByStatement response, which is
      // the element a result row is taken from on this path.
      repeatElementXPath = "/Envelope/Body/getCustomFieldsByStatementResponse/rval/results/";
      // Unlike the report path, which uses a fixed method name, the SOAP method here is read from
      // a table property, so each entity table can name its own method.
      soapMethod = this.resultSet.getProperty("OTHER:CUSTOMFIELDSELECTSOAPMETHOD");
      // Static columns are buffered before the request so they take the first orderInPostData
      // slots; onRow numbers each custom field from columns.size() plus one and so continues after
      // them.
      addStaticColumns(this.tableName);
    }
    else
    {
      // Report path: saved queries are listed, and onRow turns each compatible one into a set of
      // columns whose table name is the report's name.
      url = reportServiceUrl;
      repeatElementXPath = "/Envelope/Body/getSavedQueriesByStatementResponse/rval/results/";
      soapMethod = "getSavedQueriesByStatement";
    }
    String paramName = "filterStatement";
    // Built with no filter input and with the inherited column metadata and statement type;
    // buildQuery(null) then yields the text stored as the POST body.
    ResultMapper queryBuilder = new ResultMapper(null, this.columnMetadata, this.statementType);
    // The envelope from buildSoapRequest is given the same version as the chosen url, plus the
    // network code and the method, so the body and the endpoint stay on one version.
    queryBuilder.init(AdsRequestBase.buildSoapRequest(this.version, this.networkCode, soapMethod), soapMethod, paramName);
    this.header.set("postData", queryBuilder.buildQuery(null));
    // url, repeatElementXPath and requestType are set on the same header as postData; the whole
    // header is handed to send, so all four must be in place before that call.
    this.header.set("url", url);
    this.header.set("repeatElementXPath", repeatElementXPath);
    this.header.set("requestType", "POST");
    try
    {
      // This object is passed as the row handler, so each parsed result row comes back through
      // onRow.
      this.request.send(new SoapResponseHandler(), this.header, this);
    }
    catch (ApiException e)
    {
      throw ApiExceptions.wrap(e);
    }
    // Columns are committed only here, after send has returned. onRow only buffers
    // them, so no partial column list is written if the request throws.
    for (ColumnDefinition column : this.columns) {
      // Rows are written in buffer order. On the entity path static columns precede custom fields;
      // on the report path each report's attribute, dimension and value columns precede its three
      // date columns, and each dimension's ID companion follows that dimension.
      addColumn(column);
    }
  }
  
  /**
   * Writes one metadata row: every attribute of the definition is copied into the request's
   * current row under a metadata key, and commitRow closes that row. Keys are written exactly as
   * spelled here, with plain names such as IsKey mixed with OTHER: and other: prefixed ones, so
   * changing a key's spelling changes the metadata row that is produced for every column.
   */
  private void addColumn(ColumnDefinition column)
    throws ApiException
  {
    // Only the column name is reformatted here; RealName keeps the name supplied by the
    // definition, so the displayed column name and the name used against the service can differ,
    // as with camel-cased report columns.
    String columnName = StringUtil.formatColumnName(column.getColumnName());
    this.request.setValue("ColumnName", columnName);
    this.request.setValue("ColumnSize", column.getColumnSize());
    this.request.setValue("TableName", column.getTableName());
    this.request.setValue("DataTypeName", column.getDataTypeName());
    // For report columns REALNAME holds the raw dimension or column name; for static columns that
    // set it, it is a field name or a path such as size/width into a nested object.
    this.request.setValue("OTHER:REALNAME", column.getRealName());
    // internaltype is set only on report columns and records their group: dimensionAttributes,
    // dimensions or columns. Static and custom-field columns leave it unset.
    this.request.setValue("other:internaltype", column.getInternalType());
    this.request.setValue("IsKey", column.getIsKey());
    this.request.setValue("IsReadOnly", column.getIsReadOnly());
    this.request.setValue("Description", column.getDescription());
    // customdatefilter is true only on the StartDate and EndDate pseudo-columns and false on
    // DateRangeType; other columns leave it unset.
    this.request.setValue("other:customdatefilter", column.getCustomDateFilter());
    this.request.setValue("other:selectxpath", column.getSelectXPath());
    this.request.setValue("IsPseudoColumn", column.getIsPseudoColumn());
    this.request.setValue("other:filtertype", column.getFilterType());
    this.request.setValue("References", column.getReferences());
    this.request.setValue("IsRequired", column.getIsRequired());
    this.request.setValue("other:isarray", column.getIsArray());
    // orderInPostData is a numbered string on static and custom-field columns, counting from 1 in
    // buffer order; report columns leave it unset.
    this.request.setValue("other:orderInPostdata", column.getOrderInPostData());
    this.request.setValue("OTHER:INSERTXPATH", column.getInsertXPath());
    // The CUSTOMID, CUSTOMFIELDTYPE, CUSTOMFIELDIDS and CUSTOMFIELDVALUES values are filled only
    // for custom-field columns; other columns pass whatever their builder left unset.
    this.request.setValue("OTHER:CUSTOMID", column.getCustomId());
    this.request.setValue("OTHER:CUSTOMFIELDTYPE", column.getCustomFieldType());
    this.request.setValue("OTHER:CUSTOMFIELDIDS", column.getCustomFieldIds());
    this.request.setValue("OTHER:CUSTOMFIELDVALUES", column.getCustomFieldValues());
    // Catalog and schema come from the connection rather than the definition, so every column
    // written by one load carries the same two values.
    this.request.setValue("BaseCatalogName", this.connection.getCatalogName());
    this.request.setValue("BaseSchemaName", this.connection.getSchemaName());
    this.request.setValue("OTHER:AGGREGATE", column.getAggregate());
    // Only the three date pseudo-columns of report tables carry a default input; it is built from
    // the saved query's date settings.
    this.request.setValue("other:defaultinput", column.getDefaultInput());
    this.request.setValue("other:supportedoperators", column.getSupportedOperators());
    this.request.setValue("other:partialoperators", column.getPartialOperators());
    // Each static list marks exactly one column, LastModifiedDateTime, as the time-check column,
    // with canOrderTimeCheckColumn also set on it.
    this.request.setValue("other:IsTimeCheckColumn", column.getIsTimeCheckColumn());
    this.request.setValue("other:CanOrderTimeCheckColumn", column.getCanOrderTimeCheckColumn());
    this.request.setValue("IsStandardColumn", column.getIsStandardColumn());
    this.request.setValue("IsInsertable", column.getIsInsertable());
    this.request.setValue("IsUpdateable", column.getIsUpdateable());
    // Closes the row once all values are set; each addColumn call commits one row for one column.
    this.request.commitRow();
  }
  
  /**
   * Called once per parsed result row while send is running. On the entity path it turns an active
   * custom field whose entity type matches the table's custom field location into one column; on
   * the report path it expands a compatible saved query into attribute, dimension, value and date
   * columns. Nothing is written to the request here; definitions only go into the columns buffer.
   */
  @Override
  public void onRow(SettingsMap settings)
    throws ApiException
  {
    // Captured on the first row only; later rows reuse this map, and every cached position below
    // is looked up in it.
    if (this.columnIndexes == null) {
      this.columnIndexes = settings.getColumnIndexes();
    }
    // The entity-path reads of entity type, active flag, id, name, description, data type and
    // visibility check their position against row.size() before calling get, so a short row yields
    // defaults instead of values.
    Vector row = settings.getValues();
    if (this.isEntityQuery)
    {
      Boolean isActive;
      // Resolved lazily: if the key is absent the position stays -1 and the check runs again on
      // the next row, but since this.columnIndexes is not replaced after the first row, an absent
      // key stays absent for the whole load.
      if ((this.entityTypeIndex < 0) && (this.columnIndexes.containsKey("entitytype"))) {
        this.entityTypeIndex = ((Integer)this.columnIndexes.get("entitytype")).intValue();
      }
      if ((this.isActiveIndex < 0) && (this.columnIndexes.containsKey("isactive"))) {
        this.isActiveIndex = ((Integer)this.columnIndexes.get("isactive")).intValue();
      }
      // An unresolved or out-of-range entitytype position gives null, which fails the location
      // test below, so such a row adds no column.
      String entityType = (this.entityTypeIndex >= 0) && (this.entityTypeIndex < row.size()) ? (String)row.get(this.entityTypeIndex) : null;
      // The false argument is the fallback for toBoolean; combined with the position checks, a row
      // counts as active only when its isactive value is present and reads as true.
      isActive = (this.isActiveIndex >= 0) && (this.isActiveIndex < row.size()) && (StringUtil.toBoolean((String)row.get(this.isActiveIndex), false));
      // The entity type is compared ignoring case with the table's OTHER:CUSTOMFIELDSLOCATION
      // property, so custom fields defined for other entity kinds, and inactive ones, are dropped
      // without any column.
      if ((entityType != null) && (entityType.equalsIgnoreCase(this.resultSet.getProperty("OTHER:CUSTOMFIELDSLOCATION"))) && (isActive.booleanValue()))
      {
        // These five positions are resolved only when a matching active row appears, so a response
        // with no such rows never looks them up.
        if ((this.idIndex < 0) && (this.columnIndexes.containsKey("id"))) {
          this.idIndex = ((Integer)this.columnIndexes.get("id")).intValue();
        }
        if ((this.nameIndex < 0) && (this.columnIndexes.containsKey("name"))) {
          this.nameIndex = ((Integer)this.columnIndexes.get("name")).intValue();
        }
        if ((this.descriptionIndex < 0) && (this.columnIndexes.containsKey("description"))) {
          this.descriptionIndex = ((Integer)this.columnIndexes.get("description")).intValue();
        }
        if ((this.dataTypeIndex < 0) && (this.columnIndexes.containsKey("datatype"))) {
          this.dataTypeIndex = ((Integer)this.columnIndexes.get("datatype")).intValue();
        }
        if ((this.visibilityIndex < 0) && (this.columnIndexes.containsKey("visibility"))) {
          this.visibilityIndex = ((Integer)this.columnIndexes.get("visibility")).intValue();
        }
        // A missing id or name falls back to an empty string. An empty name still yields a column;
        // with no insert-path property on a table named orders its path becomes orders/ followed
        // by /customFieldValues.
        String customFieldId = (this.idIndex >= 0) && (this.idIndex < row.size()) ? (String)row.get(this.idIndex) : "";
        String fieldName = (this.nameIndex >= 0) && (this.nameIndex < row.size()) ? (String)row.get(this.nameIndex) : "";
        // Only the description has a wording default; it is used when the description position is
        // unresolved or outside the row.
        String description = (this.descriptionIndex >= 0) && (this.descriptionIndex < row.size()) ? (String)row.get(this.descriptionIndex) : "This column is a custom field. ";
        // Lower-cased so the comparisons with number and drop_down below match whatever case the
        // service returns; any other type, or the empty default, keeps the string settings.
        String fieldType = (this.dataTypeIndex >= 0) && (this.dataTypeIndex < row.size()) ? ((String)row.get(this.dataTypeIndex)).toLowerCase() : "";
        // Every custom field starts as a string column with a TextValue filter. Only number fields
        // change both; drop_down fields keep them and additionally gain option lists.
        String dataType = "string";
        String filterType = "TextValue";
        String optionIds = "";
        String optionNames = "";
        // The table's insert-path property is used when set; otherwise the path is the table name
        // plus the field name, e.g. table orders and field Region give orders/Region, and the
        // builder below appends /customFieldValues to either form.
        String insertXPath = StringUtil.valueOrDefault(this.resultSet.getProperty("OTHER:INSERTUPDATEXPATH"), this.tableName + "/" + fieldName);
        // An unknown visibility is treated as api_only, which is not full, so the resulting column
        // is read-only.
        String visibility = (this.visibilityIndex >= 0) && (this.visibilityIndex < row.size()) ? ((String)row.get(this.visibilityIndex)).toLowerCase() : "api_only";
        // number maps to double with a NumberValue filter. Because the editable test below also
        // requires the string type, number fields are read-only whatever their visibility.
        if (fieldType.equals("number"))
        {
          dataType = "double";
          filterType = "NumberValue";
        }
        else if ((fieldType.equals("drop_down")) && (this.columnIndexes.containsKey("options")))
        {
          int optionsIdIndex = ((Integer)this.columnIndexes.get("options_id")).intValue();
          int optionsNameIndex = ((Integer)this.columnIndexes.get("options_displayname")).intValue();
          // The options are read only when the id position lies inside this row; otherwise both
          // option strings stay empty.
          if (optionsIdIndex < row.size())
          {
            // The values fetched by name are handled as either a Vector of several values or a
            // single String, matching the two branches below.
            Object idsValue = settings.getValues("options_id", false);
            Object namesValue = settings.getValues("options_displayname", false);
            if ((idsValue instanceof Vector))
            {
              Vector<Object> idList = (Vector)idsValue;
              Vector<Object> nameList = (Vector)namesValue;
              // Ids and names are walked in lockstep by the id list's index and joined with
              // commas, e.g. ids 11, 12 with names Red, Blue give 11,12 and Red,Blue; a comma is
              // left out only while the running string is still empty.
              for (int index = 0; index < idList.size(); index++)
              {
                optionIds = optionIds + (StringUtil.isEmpty(optionIds) ? idList.get(index) : new StringBuilder().append(",").append(idList.get(index)).toString());
                optionNames = optionNames + (StringUtil.isEmpty(optionNames) ? nameList.get(index) : new StringBuilder().append(",").append(nameList.get(index)).toString());
              }
            }
            else if ((idsValue != null) && (namesValue != null))
            {
              // A single option is stored as it is, with no comma; when either value is null both
              // option strings stay empty.
              optionIds = (String)idsValue;
              optionNames = (String)namesValue;
            }
          }
        }
        // Only fully visible text custom fields are writable.
        boolean editable = (StringUtil.equalsIgnoreCase(visibility, "full")) && (StringUtil.equalsIgnoreCase(dataType, "string"));
        // orderInPostData is the buffer size plus one at the moment of adding: on creatives the 37
        // static columns come first, so the first custom field is 38 and the next 39. drop_down
        // fields keep dataType string, so with full visibility they pass the editable test and are
        // not read-only. customId carries the field id, and the joined option lists go into
        // customFieldIds and customFieldValues.
        this.columns.add(ColumnDefinition.builder().orderInPostData(StringUtil.fromInt(this.columns.size() + 1)).columnName(StringUtil.toColumnName(fieldName)).tableName(this.tableName).required("false").dataTypeName(dataType).key("false")
          .insertXPath(insertXPath + "/customFieldValues").readOnly(editable ? "false" : "true").filterType(filterType).customId(customFieldId).customFieldType(fieldType).customFieldIds(optionIds).customFieldValues(optionNames).description(description)
          .standardColumn("false").build());
      }
    }
    else if (StringUtil.toBoolean((String)row.get(((Integer)this.columnIndexes.get("iscompatiblewithapiversion")).intValue()), false))
    {
      // Reached only for saved queries whose iscompatiblewithapiversion value reads as true; other
      // saved queries add nothing. The report name, converted with toText, becomes the table name
      // of every column made from this row, so each saved query appears as its own table.
      int reportNameIndex = ((Integer)this.columnIndexes.get("name")).intValue();
      int dimensionsIndex = ((Integer)this.columnIndexes.get("reportquery_dimensions")).intValue();
      int reportColumnsIndex = ((Integer)this.columnIndexes.get("reportquery_columns")).intValue();
      String reportName = StringUtil.toText(row.get(reportNameIndex));
      // Dimensions and value columns are fetched by name, not through the positions above; each
      // may be a Vector or a single String, and addDynamicColumns accepts both and skips null.
      Object dimensions = settings.getValues("reportquery_dimensions", false);
      Object reportColumns = settings.getValues("reportquery_columns", false);
      // Dimension attributes are optional: they are added only when the response has that group
      // and its position fits this row, and they enter the buffer ahead of the dimensions.
      if (this.columnIndexes.containsKey("reportquery_dimensionattributes"))
      {
        int attributesIndex = ((Integer)this.columnIndexes.get("reportquery_dimensionattributes")).intValue();
        if (attributesIndex < row.size()) {
          addDynamicColumns(settings.getValues("reportquery_dimensionattributes", false), reportName, "dimensionAttributes");
        }
      }
      // Dimensions come before value columns; for each dimension, addDynamicColumns may add an ID
      // companion column right after it.
      addDynamicColumns(dimensions, reportName, "dimensions");
      addDynamicColumns(reportColumns, reportName, "columns");
      // The three date pseudo-columns are appended last for each compatible report, with defaults
      // taken from this row's saved date settings.
      addDateRangeColumns(reportName, settings);
    }
  }
  
  /**
   * Adds EndDate, StartDate and DateRangeType in that order. All three are pseudo-columns offering
   * only the = operator. The two dates are flagged as custom date filters and get their defaults
   * from buildDateValue, so they are filled only when the saved range type is CUSTOM_DATE;
   * DateRangeType is not a custom date filter.
   */
  private void addDateRangeColumns(String table, SettingsMap settings)
    throws ApiException
  {
    // selectXPath endDate names this value's element in the report query; the default is a
    // year-month-day string or empty.
    this.columns.add(ColumnDefinition.builder().columnName("EndDate").tableName(table).dataTypeName("string").key("false").customDateFilter("true").selectXPath("endDate").defaultInput(buildDateValue(settings, "EndDate")).pseudoColumn("true")
      .supportedOperators("=").description("The end date from which the reporting information is gathered. Applicable only when DateRangeType is either left empty or set to: CUSTOM_DATE.").standardColumn("true")
      .build());
    this.columns.add(ColumnDefinition.builder().columnName("StartDate").tableName(table).dataTypeName("string").key("false").customDateFilter("true").selectXPath("startDate").defaultInput(buildDateValue(settings, "StartDate")).pseudoColumn("true")
      .supportedOperators("=").description("The start date from which the reporting information is gathered. Applicable only when DateRangeType is either left empty or set to: CUSTOM_DATE.").standardColumn("true")
      .build());
    // The default is the saved date range type exactly as stored in the settings, without any
    // conversion or validation against the listed values.
    this.columns.add(ColumnDefinition.builder().columnName("DateRangeType").tableName(table).dataTypeName("string").key("false").customDateFilter("false").selectXPath("dateRangeType").defaultInput(settings.get("reportquery_daterangetype")).pseudoColumn("true")
      .supportedOperators("=").description("The period of time for which the reporting data is being generated. Supported values are: TODAY, YESTERDAY, LAST_WEEK, LAST_MONTH, LAST_3_MONTHS, REACH_LIFETIME, CUSTOM_DATE, NEXT_DAY, NEXT_90_DAYS, NEXT_WEEK, NEXT_MONTH, CURRENT_AND_NEXT_MONTH, NEXT_QUARTER, NEXT_3_MONTHS, NEXT_12_MONTHS. In order to define custom time periods, set this to CUSTOM_DATE.").standardColumn("true")
      .build());
  }
  
  /**
   * Builds the default input for one date pseudo-column from three settings whose keys are formed
   * from the prefix plus _year, _month and _day. The parts are joined with hyphens only when all
   * three are non-empty and the saved range type equals custom_date ignoring case; e.g. parts 5, 6
   * and 7 give 5-6-7 with no padding added, and any missing part or any other range type gives an
   * empty string.
   */
  private String buildDateValue(SettingsMap settings, String prefix)
    throws ApiException
  {
    StringBuilder builder = new StringBuilder();
    String year = settings.get("reportquery_" + prefix + "_year");
    String month = settings.get("reportquery_" + prefix + "_month");
    String day = settings.get("reportquery_" + prefix + "_day");
    boolean isCustomDate = StringUtil.equalsIgnoreCase(settings.get("reportquery_daterangetype"), "custom_date");
    if ((!StringUtil.isEmpty(year)) && (!StringUtil.isEmpty(month)) && (!StringUtil.isEmpty(day)) && (isCustomDate)) {
      builder.append(year).append("-").append(month).append("-").append(day);
    }
    return builder.toString();
  }
  
  /**
   * Adds one read-only string column per field name, accepting a Vector of names or a single name
   * and ignoring null. The column name is the camel-cased form while realName keeps the original,
   * e.g. AD_UNIT_NAME becomes AdUnitName with realName AD_UNIT_NAME. internalType records the
   * report group the field came from, and only the dimensions group also gets ID companion columns
   * via addDimensionColumn.
   */
  private void addDynamicColumns(Object fields, String table, String internalType)
  {
    if (fields != null) {
      if ((fields instanceof Vector)) {
        // The whole fields object, not only the current name, is passed to addDimensionColumn so
        // it can check whether the ID dimension is already selected elsewhere in the same report.
        for (Object field : (Vector)fields)
        {
          String fieldName = StringUtil.toText(field);
          this.columns.add(ColumnDefinition.builder().columnName(toCamelCase(fieldName)).tableName(table).dataTypeName("string").realName(fieldName).internalType(internalType).key("false").pseudoColumn("false").readOnly("true")
            .description("This field is dynamic and maps to the corresponding report field.").standardColumn("true")
            .build());
          if (StringUtil.equalsIgnoreCase(internalType, "dimensions")) {
            addDimensionColumn(fieldName, table, fields);
          }
        }
      } else {
        // A single dimension arrives as a plain String, so addDimensionColumn has no list to
        // search and adds any derived ID column.
        String fieldName = (String)fields;
        this.columns.add(ColumnDefinition.builder().columnName(toCamelCase(fieldName)).tableName(table).dataTypeName("string").realName(fieldName).internalType(internalType).key("false").pseudoColumn("false").readOnly("true")
          .description("This field is dynamic and maps to the corresponding report field.").standardColumn("true")
          .build());
        if (StringUtil.equalsIgnoreCase(internalType, "dimensions")) {
          addDimensionColumn(fieldName, table, fields);
        }
      }
    }
  }
  
  /**
   * Lower-cases the whole value, splits it on underscores and capitalizes each part, so
   * CITY_CRITERIA_ID gives CityCriteriaId; a value without underscores becomes one capitalized
   * word.
   */
  private String toCamelCase(String value)
  {
    StringBuilder builder = new StringBuilder();
    String[] parts = StringUtil.split(value.toLowerCase(), "_");
    for (String part : parts) {
      builder.append(StringUtil.capitalize(part));
    }
    return builder.toString();
  }
  
  /**
   * Derives the ID dimension paired with a dimension. An entry in the fixed map takes precedence;
   * otherwise a name ending in _NAME has _NAME replaced by _ID, e.g. ORDER_NAME gives ORDER_ID,
   * while CITY_NAME uses the map and gives CITY_CRITERIA_ID. Names that neither appear in the map
   * nor end in _NAME get no ID column.
   */
  private void addDimensionColumn(String dimension, String table, Object dimensions)
  {
    String idDimension = null;
    if (criteriaIdNames.containsKey(dimension)) {
      idDimension = criteriaIdNames.get(dimension);
    } else if (dimension.endsWith("_NAME")) {
      idDimension = dimension.replace("_NAME", "_ID");
    }
    // The ID column is added when an ID name was found and either dimensions is not a Vector or
    // the Vector does not contain that name, so a report that already selects ORDER_ID does not
    // get a second one. ID columns are typed long, unlike the string-typed dimensions they pair
    // with.
    if ((!StringUtil.isEmpty(idDimension)) && ((!(dimensions instanceof Vector)) || (!((Vector)dimensions).contains(idDimension)))) {
      this.columns.add(ColumnDefinition.builder().columnName(toCamelCase(idDimension)).tableName(table).dataTypeName("long").realName(idDimension).internalType("dimensions").key("false").pseudoColumn("false").readOnly("true")
        .description("This field is dynamic and maps to the corresponding report field.").standardColumn("true")
        .build());
    }
  }
  
  @Override
  public String getServiceName()
  {
    return "";
  }
  
  /**
   * Queues the fixed standard columns for creatives, lineitems or orders, matched ignoring case;
   * any other supported table gets none, so its custom fields are numbered from 1. Each list
   * numbers orderInPostData as strings from 1 upward in the order added, and on creatives the list
   * ends at 37, on lineitems at 73 and on orders at 30.
   */
  private void addStaticColumns(String table)
  {
    if (table.equalsIgnoreCase("creatives"))
    {
      // On creatives, editable columns set updateable but none sets insertable, unlike the
      // lineitems and orders lists which set both. references is set to Companies.Id here; in
      // these lists only ID columns carry a references value, naming a Table.Id column.
      this.columns.add(ColumnDefinition.builder().orderInPostData("1").columnName("AdvertiserId").tableName(table).dataTypeName("long").realName("advertiserId").references("Companies.Id")
        .insertXPath("creatives/advertiserId").filterType("NumberValue")
        .description("The ID of the advertiser that owns the creative. This attribute is required.").standardColumn("true")
        .updateable("true").build());
      // Id is the only key column in this list; it is read-only and has no insert path.
      this.columns.add(ColumnDefinition.builder().orderInPostData("2").columnName("Id").tableName(table).dataTypeName("long").key("true").readOnly("true").filterType("NumberValue")
        .description("Uniquely identifies the Creative. This value is read-only and is assigned by Google when the creative is created. This attribute is required for updates.").standardColumn("true")
        .build());
      // columnSize is set only in this list: 255 on Name and 8000 on the two snippet columns; all
      // other columns leave it unset.
      this.columns.add(ColumnDefinition.builder().orderInPostData("3").columnName("Name").tableName(table).dataTypeName("string").columnSize("255").insertXPath("creatives/name").filterType("TextValue")
        .description("The name of the creative. This attribute is required and has a maximum length of 255 characters.").standardColumn("true").updateable("true")
        .build());
      // Width, Height and IsAspectRatio read from the nested size object through realName paths
      // such as size/width and are all read-only.
      this.columns.add(ColumnDefinition.builder().orderInPostData("4").columnName("Width").tableName(table).dataTypeName("integer").readOnly("true").realName("size/width").filterType("NumberValue")
        .description("The width of the Creative.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("5").columnName("Height").tableName(table).dataTypeName("integer").readOnly("true").realName("size/height").filterType("NumberValue")
        .description("The height of the Creative.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("6").columnName("IsAspectRatio").tableName(table).dataTypeName("boolean").readOnly("true").realName("size/isAspectRatio").filterType("BooleanValue")
        .description("Whether the size defined by height and width represents an aspect ratio.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("7").columnName("PreviewUrl").tableName(table).dataTypeName("string").readOnly("true")
        .description("The URL of the creative for previewing the media. This attribute is read-only and is assigned by Google when a creative is created.").standardColumn("true")
        .build());
      // Columns with an aggregate value, like this one, are typed string in every list in this
      // method.
      this.columns.add(ColumnDefinition.builder().orderInPostData("8").columnName("PolicyLabels").tableName(table).aggregate("policyLabels").dataTypeName("string").readOnly("true")
        .description("Set of policy labels detected for this creative. This attribute is read-only.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("9").columnName("AppliedLabels").tableName(table).aggregate("appliedLabels").dataTypeName("string").insertXPath("creatives/appliedLabels")
        .description("The set of labels applied to this creative.").standardColumn("true")
        .updateable("true").build());
      // partialOperators lists >, >=, <, <=, != and NOT_IN; every datetime column that sets it
      // uses this same string.
      this.columns.add(ColumnDefinition.builder().orderInPostData("10").columnName("LastModifiedDateTime").tableName(table).dataTypeName("datetime").readOnly("true").filterType("TextValue")
        .description("The date and time this creative was last modified.").timeCheckColumn("true").canOrderTimeCheckColumn("true")
        .standardColumn("true").partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("11").columnName("ThirdPartyDataDeclaration").tableName(table).aggregate("thirdPartyDataDeclaration").dataTypeName("string")
        .insertXPath("creatives/thirdPartyDataDeclaration")
        .description("The third party companies associated with this creative. This is distinct from any associated companies that Google may detect programmatically.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("12").columnName("Snippet").tableName(table).dataTypeName("string").columnSize("8000")
        .description("The HTML snippet that this creative delivers. This attribute is required.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("13").columnName("ExpandedSnippet").tableName(table).dataTypeName("string").readOnly("true").columnSize("8000")
        .description("The HTML snippet that this creative delivers with macros expanded. This attribute is read-only and is set by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("14").columnName("CreativeTemplateVariableValues").tableName(table).aggregate("creativeTemplateVariableValues")
        .dataTypeName("string").realName("CreativeTemplateVariableValues").insertXPath("creatives/creativeTemplateVariableValues")
        .description("Stores values of CreativeTemplateVariable in the CreativeTemplate.").standardColumn("true").updateable("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("15").columnName("SslScanResult").tableName(table).dataTypeName("string").readOnly("true")
        .description("The SSL compatibility scan result for this creative.").standardColumn("true")
        .build());
      // allowedValues holds the permitted values as one comma-separated string without spaces.
      this.columns.add(ColumnDefinition.builder().orderInPostData("16").columnName("SslManualOverride").tableName(table).allowedValues("NO_OVERRIDE,SSL_COMPATIBLE,NOT_SSL_COMPATIBLE,UNKNOWN").dataTypeName("string")
        .insertXPath("creatives/sslManualOverride").description("The manual override for the SSL compatibility of this creative. This attribute is optional and defaults to SslManualOverride.NO_OVERRIDE.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("17").columnName("LockedOrientation").tableName(table).dataTypeName("string")
        .description("A locked orientation for this creative to be displayed in.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("18").columnName("AssetSize").tableName(table).aggregate("assetSize").dataTypeName("string").realName("AssetSize").readOnly("true")
        .description("The asset size of an internal redirect creative. Note that this may differ from size if users set overrideSize to true. This attribute is read-only and is populated by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("19").columnName("InternalRedirectUrl").tableName(table).dataTypeName("string").required("false").insertXPath("creatives/internalRedirectUrl")
        .description("The internal redirect URL of the DFA or DART for Publishers hosted creative. This attribute has a maximum length of 1024 characters.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("20").columnName("IsSafeFrameCompatible").tableName(table).dataTypeName("boolean").readOnly("true")
        .description("Whether the Creative is compatible for SafeFrame rendering.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("21").columnName("Html5Asset").tableName(table).aggregate("html5Asset").dataTypeName("string").realName("Html5Asset").required("false").insertXPath("creatives/html5Asset")
        .description("The HTML5 asset. To preview the HTML5 asset, use the CreativeAsset.assetUrl. In this field, the CreativeAsset.assetByteArray must be a zip bundle and the CreativeAsset.fileName must have a zip extension.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("22").columnName("DestinationUrl").tableName(table).dataTypeName("string").insertXPath("creatives/destinationUrl")
        .description("The URL the user is directed to if they click on the creative. This attribute is only required if the template snippet contains the %u or %%DEST_URL%% macro. It has a maximum length of 1024 characters").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("23").columnName("DestinationUrlType").tableName(table).allowedValues("UNKNOWN,CLICK_TO_WEB,CLICK_TO_APP,CLICK_TO_CALL,NONE").dataTypeName("string")
        .insertXPath("creatives/destinationUrlType").description("The action that should be performed if the user clicks on the creative. This attribute is optional and defaults to DestinationUrlType.CLICK_TO_WEB.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("24").columnName("HtmlSnippet").tableName(table).dataTypeName("string").required("false").insertXPath("creatives/htmlSnippet")
        .description("The HTML snippet that this creative delivers.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("25").columnName("CustomCreativeAssets").tableName(table).aggregate("customCreativeAssets").dataTypeName("string")
        .realName("CustomCreativeAssets").insertXPath("creatives/customCreativeAssets").description("A list of file assets that are associated with this creative, and can be referenced in the snippet.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("26").columnName("OverrideSize").tableName(table).dataTypeName("boolean")
        .description("Allows the creative size to differ from the actual HTML5 asset size. This attribute is optional. thirdPartyImpressionTrackingUrls.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("27").columnName("IsInterstitial").tableName(table).dataTypeName("boolean").insertXPath("creatives/isInterstitial")
        .description("True if this internal redirect creative is interstitial.").standardColumn("true").updateable("true")
        .build());
      // The PrimaryImage columns read from the primaryImageAsset object through realName paths and
      // are all read-only.
      this.columns.add(ColumnDefinition.builder().orderInPostData("28").columnName("PrimaryImageId").tableName(table).dataTypeName("long").realName("primaryImageAsset/assetId").readOnly("true")
        .description("Uniquely identifies the Creative. This value is read-only and is assigned by Google when the creative is created. This attribute is required for updates.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("29").columnName("PrimaryImageName").tableName(table).dataTypeName("string").realName("primaryImageAsset/fileName").readOnly("true")
        .description("The name of the creative. This attribute is required and has a maximum length of 255 characters.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("30").columnName("PrimaryImageSize").tableName(table).dataTypeName("long").realName("primaryImageAsset/fileSize").readOnly("true")
        .description("Primary image size.").standardColumn("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("31").columnName("PrimaryImageUrl").tableName(table).dataTypeName("string").realName("primaryImageAsset/assetUrl").readOnly("true")
        .description("Primary image url.").standardColumn("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("32").columnName("AltText").tableName(table).dataTypeName("string").insertXPath("creatives/altText")
        .description("Alternative text to be rendered along with the creative used mainly for accessibility. This field is optional and has a maximum length of 500 characters.").standardColumn("true")
        .updateable("true").build());
      // array is set to true here; in these lists every array column is typed string and has no
      // aggregate value.
      this.columns.add(ColumnDefinition.builder().orderInPostData("33").columnName("ThirdPartyImpressionTrackingUrls").tableName(table).dataTypeName("string").insertXPath("creatives/thirdPartyImpressionTrackingUrls")
        .description("A list of impression tracking URL to ping when this creative is displayed. This field is optional and each string has a maximum length of 1024 characters.").array("true")
        .standardColumn("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("34").columnName("AmpRedirectUrl").tableName(table).dataTypeName("string").insertXPath("creatives/ampRedirectUrl")
        .description("The URL of the AMP creative.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("35").columnName("AdBadgingEnabled").tableName(table).dataTypeName("boolean").realName("adBadgingEnabled").insertXPath("creatives/adBadgingEnabled").filterType("BooleanValue")
        .description("Whether the creative has ad badging enabled.").standardColumn("true")
        .updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("36").columnName("SelfDeclaredEuropeanUnionPoliticalContent").tableName(table).dataTypeName("boolean")
        .insertXPath("creatives/selfDeclaredEuropeanUnionPoliticalContent").updateable("true").filterType("BooleanValue")
        .description("Whether the publisher has declared that the creative contains European Union political content. Defaults to false for all creative types.").standardColumn("true")
        .build());
      // ThirdPartyDataDeclarationStatus is the 37th and last creatives column, so custom fields on
      // creatives are numbered from 38.
      this.columns.add(ColumnDefinition.builder().orderInPostData("37").columnName("ThirdPartyDataDeclarationStatus").tableName(table).allowedValues("UNKNOWN,INCOMPLETE,COMPLETE,UNSCANNED").dataTypeName("string")
        .readOnly("true").description("The status of the ThirdPartyDataDeclaration compared with the set of third party companies detected during automated scanning.").standardColumn("true")
        .build());
    }
    else if (table.equalsIgnoreCase("lineitems"))
    {
      // OrderId is required and references Orders.Id; in the lineitems list the writable columns
      // set both insertable and updateable.
      this.columns.add(ColumnDefinition.builder().orderInPostData("1").columnName("OrderId").tableName(table).dataTypeName("long").required("true").references("Orders.Id").insertXPath("lineItems/orderId").filterType("NumberValue")
        .description("The ID of the Order to which the LineItem belongs. This attribute is required.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("2").columnName("Id").tableName(table).dataTypeName("long").key("true").readOnly("true").filterType("NumberValue")
        .description("Uniquely identifies the LineItem. This attribute is read-only and is assigned by Google when a line item is created.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("3").columnName("Name").tableName(table).dataTypeName("string").required("true").insertXPath("lineItems/name").filterType("TextValue")
        .description("The name of the line item. This attribute is required and has a maximum length of 255 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("4").columnName("ExternalId").tableName(table).dataTypeName("string").insertXPath("lineItems/externalId").filterType("TextValue")
        .description("An identifier for the LineItem that is meaningful to the publisher. This attribute is optional and has a maximum length of 255 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("5").columnName("OrderName").tableName(table).dataTypeName("string").readOnly("true").filterType("TextValue")
        .description("The name of the Order. This value is read-only.").standardColumn("true")
        .build());
      // Each datetime insert path in this list ends with a slash, while the time zone goes into
      // the separate StartTimeZoneId column whose path lies under startDateTime.
      this.columns.add(ColumnDefinition.builder().orderInPostData("6").columnName("StartDateTime").tableName(table).dataTypeName("datetime").required("false").insertXPath("lineItems/startDateTime/").filterType("TextValue")
        .description("The date and time on which the LineItem is enabled to begin serving. This attribute is required unless LineItem.StartDateTimeType is set to IMMEDIATELY or ONE_HOUR_FROM_NOW.").standardColumn("true")
        .insertable("true").updateable("true").partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      // realName startDateTime/timeZoneId reads the zone from inside the start timestamp object,
      // and the insert path writes it back to the same place.
      this.columns.add(ColumnDefinition.builder().orderInPostData("7").columnName("StartTimeZoneId").tableName(table).dataTypeName("string").realName("startDateTime/timeZoneId").insertXPath("lineItems/startDateTime/timeZoneId")
        .description("The start date time timezone id of the LineItem.  The timezone ID must be in tz database format (e.g. America/Los_Angeles).").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("8").columnName("StartDateTimeType").tableName(table).allowedValues("USE_START_DATE_TIME,IMMEDIATELY,ONE_HOUR_FROM_NOW,UNKNOWN").dataTypeName("string")
        .insertXPath("lineItems/startDateTimeType").description("Specifies whether to start serving to the LineItem right away, in an hour, etc. This attribute is optional and defaults to StartDateTimeType.USE_START_DATE_TIME.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("9").columnName("EndDateTime").tableName(table).dataTypeName("datetime").insertXPath("lineItems/endDateTime/").filterType("TextValue")
        .description("The date and time on which the LineItem will stop serving. This attribute is required unless LineItem.unlimitedEndDateTime is set to true. If specified, it must be after the LineItem.startDateTime. This end date and time does not include auto extension days.").standardColumn("true")
        .insertable("true").updateable("true").partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("10").columnName("EndTimeZoneId").tableName(table).dataTypeName("string").realName("endDateTime/timeZoneId").insertXPath("lineItems/endDateTime/timeZoneId")
        .description("The end date time timezone id of the LineItem.  The timezone ID must be in tz database format (e.g. America/Los_Angeles).").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("11").columnName("AutoExtensionDays").tableName(table).dataTypeName("integer").insertXPath("lineItems/autoExtensionDays")
        .description("The number of days to allow a line item to deliver past its endDateTime. A maximum of 7 days is allowed. This feature is only available for Ad Manager 360 accounts.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("12").columnName("UnlimitedEndDateTime").tableName(table).dataTypeName("boolean").insertXPath("lineItems/unlimitedEndDateTime")
        .description("Specifies whether or not the LineItem has an end time. This attribute is optional and defaults to false. It can be be set to true for only line items of type LineItemType.SPONSORSHIP, LineItemType.NETWORK, LineItemType.PRICE_PRIORITY and LineItemType.HOUSE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("13").columnName("CreativeRotationType").tableName(table).allowedValues("EVEN,OPTIMIZED,MANUAL,SEQUENTIAL").dataTypeName("string")
        .insertXPath("lineItems/creativeRotationType").description("The strategy used for displaying multiple Creative objects that are associated with the LineItem. This attribute is required.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("14").columnName("DeliveryRateType").tableName(table).allowedValues("EVENLY,FRONTLOADED,AS_FAST_AS_POSSIBLE").dataTypeName("string")
        .insertXPath("lineItems/deliveryRateType").filterType("TextValue").description("The strategy for delivering ads over the course of the line item's duration. This attribute is optional and defaults to DeliveryRateType.EVENLY or DeliveryRateType.FRONTLOADED depending on the network's configuration.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("15").columnName("DeliveryForecastSource").tableName(table).allowedValues("HISTORICAL,FORECASTING,CUSTOM_PACING_CURVE,UNKNOWN").dataTypeName("string")
        .insertXPath("lineItems/deliveryForecastSource").description("Strategy for choosing forecasted traffic shapes to pace line items. This field is optional and defaults to DeliveryForecastSource.HISTORICAL.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("16").columnName("CustomPacingCurve").tableName(table).aggregate("customPacingCurve").dataTypeName("string").realName("customPacingCurve")
        .insertXPath("lineItems/customPacingCurve").description("The curve that is used to pace the line item's delivery. This field is required if and only if the delivery forecast source is DeliveryForecastSource.CUSTOM_PACING_CURVE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("17").columnName("RoadblockingType").tableName(table).allowedValues("ONLY_ONE,ONE_OR_MORE,AS_MANY_AS_POSSIBLE,ALL_ROADBLOCK,CREATIVE_SET").dataTypeName("string")
        .insertXPath("lineItems/roadblockingType").filterType("TextValue").description("The strategy for serving roadblocked creatives, i.e. instances where multiple creatives must be served together on a single web page. This attribute is optional and defaults to RoadblockingType.ONE_OR_MORE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("18").columnName("SkippableAdType").tableName(table).allowedValues("UNKNOWN,DISABLED,ENABLED,INSTREAM_SELECT,ANY").dataTypeName("string")
        .insertXPath("lineItems/skippableAdType").description("The nature of the line item's creatives' skippability. This attribute is optional, only applicable for video line items, and defaults to SkippableAdType.NOT_SKIPPABLE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("19").columnName("FrequencyCaps").tableName(table).aggregate("frequencyCaps").dataTypeName("string").realName("frequencyCaps")
        .insertXPath("lineItems/frequencyCaps").description("The set of frequency capping units for this LineItem. This attribute is optional.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // LineItemType is required, and allowedValues spells out each accepted type as one
      // comma-separated string.
      this.columns.add(ColumnDefinition.builder().orderInPostData("20").columnName("LineItemType").tableName(table).allowedValues("SPONSORSHIP,STANDARD,NETWORK,BULK,PRICE_PRIORITY,HOUSE,LEGACY_DFP,CLICK_TRACKING,ADSENSE,AD_EXCHANGE,BUMPER,ADMOB,PREFERRED_DEAL,UNKNOWN").dataTypeName("string")
        .required("true").insertXPath("lineItems/lineItemType").filterType("TextValue").description("Indicates the line item type of a LineItem. This attribute is required. The line item type determines the default priority of the line item. More information can be found on the Ad Manager Help Center.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("21").columnName("Priority").tableName(table).dataTypeName("integer").insertXPath("lineItems/priority").filterType("NumberValue")
        .description("The priority for the line item. Valid values range from 1 to 16. This field is optional and defaults to the default priority of the LineItemType. Each line item type has a default, minimum, and maximum priority value. This field can only be edited by certain networks, otherwise a PermissionError will occur.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // CurrencyCode and MicroAmount both map into costPerUnit through realName and insertXPath,
      // splitting one money object into two required columns.
      this.columns.add(ColumnDefinition.builder().orderInPostData("22").columnName("CurrencyCode").tableName(table).dataTypeName("string").realName("costPerUnit/currencyCode").required("true")
        .insertXPath("lineItems/costPerUnit/currencyCode").description("Three letter currency code in string format.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("23").columnName("MicroAmount").tableName(table).dataTypeName("long").realName("costPerUnit/microAmount").required("true")
        .insertXPath("lineItems/costPerUnit/microAmount").description("Money values are always specified in terms of micros which are a millionth of the fundamental currency unit. For US dollars, $1 is 1,000,000 micros.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("24").columnName("ValueCostPerUnit").tableName(table).aggregate("valueCostPerUnit").dataTypeName("string").realName("valueCostPerUnit")
        .insertXPath("lineItems/valueCostPerUnit").description("An amount to help the adserver rank inventory. LineItem.valueCostPerUnit artificially raises the value of inventory over the LineItem.costPerUnit but avoids raising the actual LineItem.costPerUnit. This attribute is optional and defaults to a Money object in the local currency with Money.microAmount 0.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("25").columnName("CostType").tableName(table).allowedValues("CPA,CPC,CPD,CPM,VCPM,CPM_IN_TARGET,CPCV,UNKNOWN").dataTypeName("string")
        .required("true").insertXPath("lineItems/costType").filterType("TextValue")
        .description("The method used for billing this LineItem. This attribute is required.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("26").columnName("DiscountType").tableName(table).allowedValues("ABSOLUTE_VALUE,PERCENTAGE").dataTypeName("string")
        .insertXPath("lineItems/discountType").description("The type of discount being applied to a LineItem, either percentage based or absolute. This attribute is optional and defaults to LineItemDiscountType.PERCENTAGE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("27").columnName("Discount").tableName(table).dataTypeName("double").description("The number here is either a percentage or an absolute value depending on the LineItemDiscountType. If the LineItemDiscountType is LineItemDiscountType.PERCENTAGE, then only non-fractional values are supported.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("28").columnName("ContractedUnitsBought").tableName(table).dataTypeName("long").insertXPath("lineItems/contractedUnitsBought").filterType("NumberValue")
        .description("This attribute is only applicable for certain line item types and acts as an 'FYI' or note, which does not impact adserving or other backend systems. For LineItemType.SPONSORSHIP line items, this represents the minimum quantity, which is a lifetime impression volume goal for reporting purposes only. For LineItemType.STANDARD line items, this represent the contracted quantity, which is the number of units specified in the contract the advertiser has bought for this LineItem. This field is just a 'FYI' for traffickers to manually intervene with the LineItem when needed. This attribute is only available for LineItemType.STANDARD line items if you have this feature enabled on your network.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // The column name CreativePlaceholdersAggregate differs from its realName
      // creativePlaceholders; the column is required and written whole.
      this.columns.add(ColumnDefinition.builder().orderInPostData("29").columnName("CreativePlaceholdersAggregate").tableName(table).aggregate("creativePlaceholders").dataTypeName("string")
        .realName("creativePlaceholders").required("true").insertXPath("lineItems/creativePlaceholders").description("Details about the creatives that are expected to serve through this LineItem. This attribute is required and replaces the creativeSizes attribute.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("30").columnName("ActivityAssociations").tableName(table).aggregate("activityAssociations").dataTypeName("string")
        .realName("activityAssociations").insertXPath("lineItems/activityAssociations").description("This attribute is required and meaningful only if the LineItem.costType is CostType.CPA.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("31").columnName("EnvironmentType").tableName(table).allowedValues("BROWSER,VIDEO_PLAYER").dataTypeName("string")
        .insertXPath("lineItems/environmentType").filterType("TextValue").description("The environment that the LineItem is targeting. The default value is EnvironmentType.BROWSER. If this value is EnvironmentType.VIDEO_PLAYER, then this line item can only target AdUnits that have AdUnitSizes whose environmentType is also VIDEO_PLAYER.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("32").columnName("AllowedFormats").tableName(table).allowedValues("AUDIO,UNKNOWN").dataTypeName("string")
        .insertXPath("lineItems/allowedFormats").description("The set of allowedFormats that this programmatic line item can have. If the set is empty, this line item allows all formats.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("33").columnName("CompanionDeliveryOption").tableName(table).allowedValues("OPTIONAL,AT_LEAST_ONE,ALL,UNKNOWN").dataTypeName("string")
        .insertXPath("lineItems/companionDeliveryOption").description("The delivery option for companions. Setting this field is only meaningful if the following conditions are met: the Guaranteed roadblocks feature is enabled on your network, and environmentType is EnvironmentType.VIDEO_PLAYER or roadblockingType is RoadblockingType.CREATIVE_SET. This field is optional and defaults to CompanionDeliveryOption.OPTIONAL if the conditions are met. In all other cases it defaults to CompanionDeliveryOption.UNKNOWN and is not meaningful.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("34").columnName("AllowOverbook").tableName(table).dataTypeName("boolean").insertXPath("lineItems/allowOverbook")
        .description("The flag indicates whether overbooking should be allowed when creating or updating reservations of line item types LineItemType.SPONSORSHIP and LineItemType.STANDARD. When true, operations on this line item will never trigger a ForecastError, which corresponds to an overbook warning in the UI. The default value is false. Note: this field will not persist on the line item itself, and the value will only affect the current request.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("35").columnName("SkipInventoryCheck").tableName(table).dataTypeName("boolean").insertXPath("lineItems/skipInventoryCheck")
        .description("The flag indicates whether the inventory check should be skipped when creating or updating a line item. The default value is false. Note: this field will not persist on the line item itself, and the value will only affect the current request.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("36").columnName("SkipCrossSellingRuleWarningChecks").tableName(table).dataTypeName("boolean")
        .insertXPath("lineItems/skipCrossSellingRuleWarningChecks").description("True to skip checks for warnings from rules applied to line items targeting inventory shared by a distributor partner for cross selling when performing an action on this line item. The default is false.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("37").columnName("ReserveAtCreation").tableName(table).dataTypeName("boolean")
        .insertXPath("lineItems/reserveAtCreation").description("The flag indicates whether inventory should be reserved when creating a line item of types LineItemType.SPONSORSHIP and LineItemType.STANDARD in an unapproved Order. The default value is false.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // Stats, DeliveryIndicator, DeliveryData and Budget are read-only with no insert path;
      // DeliveryData is also an array and reads deliveryData/units.
      this.columns.add(ColumnDefinition.builder().orderInPostData("38").columnName("Stats").tableName(table).aggregate("stats").dataTypeName("string").realName("stats").readOnly("true")
        .description("Contains trafficking statistics for the line item. This attribute is readonly and is populated by Google. This will be null in case there are no statistics for a line item yet.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("39").columnName("DeliveryIndicator").tableName(table).aggregate("deliveryIndicator").dataTypeName("string").realName("deliveryIndicator").readOnly("true")
        .description("Indicates how well the line item has been performing. This attribute is readonly and is populated by Google. This will be null if the delivery indicator information is not available due to one of the following reasons: The line item is not delivering, has an unlimited goal or cap or has a percentage based goal or cap.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("40").columnName("DeliveryData").tableName(table).dataTypeName("string").realName("deliveryData/units").readOnly("true")
        .description("Delivery data provides the number of clicks or impressions delivered for a LineItem in the last 7 days. This attribute is readonly and is populated by Google. This will be null if the delivery data cannot be computed due to one of the following reasons: The line item is not deliverable, has completed delivering more than 7 days ago or has an absolute-based goal.").array("true")
        .standardColumn("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("41").columnName("Budget").tableName(table).aggregate("budget").dataTypeName("string").realName("budget").readOnly("true")
        .description("The amount of money allocated to the LineItem. This attribute is readonly and is populated by Google. The currency code is readonly.").standardColumn("true")
        .build());
      // Status is read-only but carries a TextValue filter type, and allowedValues lists each
      // status.
      this.columns.add(ColumnDefinition.builder().orderInPostData("42").columnName("Status").tableName(table).allowedValues("DELIVERY_EXTENDED,DELIVERING,READY,PAUSED,INACTIVE,PAUSED_INVENTORY_RELEASED,PENDING_APPROVAL,COMPLETED,DISAPPROVED,DRAFT,CANCELED").dataTypeName("string")
        .readOnly("true").filterType("TextValue").description("The status of the LineItem. This attribute is readonly.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("43").columnName("ReservationStatus").tableName(table).allowedValues("RESERVED,UNRESERVED").dataTypeName("string")
        .readOnly("true").description("Describes whether or not inventory has been reserved for the LineItem. This attribute is readonly and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("44").columnName("IsArchived").tableName(table).dataTypeName("boolean").readOnly("true").filterType("BooleanValue")
        .description("The archival status of the LineItem. This attribute is readonly.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("45").columnName("WebPropertyCode").tableName(table).dataTypeName("string").insertXPath("lineItems/webPropertyCode").filterType("TextValue")
        .description("The web property code used for dynamic allocation line items. This web property is only required with line item types LineItemType.AD_EXCHANGE and LineItemType.ADSENSE.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("46").columnName("AppliedLabels").tableName(table).aggregate("appliedLabels").dataTypeName("string").realName("appliedLabels")
        .insertXPath("lineItems/appliedLabels").description("The set of labels applied directly to this line item.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("47").columnName("EffectiveAppliedLabels").tableName(table).aggregate("effectiveAppliedLabels").dataTypeName("string")
        .realName("effectiveAppliedLabels").readOnly("true").description("Contains the set of labels inherited from the order that contains this line item and the advertiser that owns the order. If a label has been negated, only the negated label is returned. This field is readonly and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("48").columnName("DisableSameAdvertiserCompetitiveExclusion").tableName(table).dataTypeName("boolean")
        .insertXPath("lineItems/disableSameAdvertiserCompetitiveExclusion").description("If a line item has a series of competitive exclusions on it, it could be blocked from serving with line items from the same advertiser. Setting this to true will allow line items from the same advertiser to serve regardless of the other competitive exclusion labels being applied.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("49").columnName("LastModifiedByApp").tableName(table).dataTypeName("string").readOnly("true").filterType("TextValue")
        .description("The application that last modified this line item. This attribute is read only and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("50").columnName("Notes").tableName(table).dataTypeName("string").insertXPath("lineItems/notes").filterType("TextValue")
        .description("Provides any additional notes that may annotate the LineItem. This attribute is optional and has a maximum length of 65,535 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("51").columnName("CompetitiveConstraintScope").tableName(table).allowedValues("POD,STREAM,UNKNOWN").dataTypeName("string")
        .insertXPath("lineItems/competitiveConstraintScope").description("The CompetitiveConstraintScope for the competitive exclusion labels assigned to this line item. This field is optional, defaults to CompetitiveConstraintScope.POD, and only applies to video line items.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // Like the creatives list, lineitems has one time-check column, this one.
      this.columns.add(ColumnDefinition.builder().orderInPostData("52").columnName("LastModifiedDateTime").tableName(table).dataTypeName("datetime").insertXPath("lineItems/lastModifiedDateTime/").readOnly("true").filterType("TextValue")
        .description("The date and time this line item was last modified.").timeCheckColumn("true").canOrderTimeCheckColumn("true")
        .standardColumn("true").partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("53").columnName("CreationDateTime").tableName(table).dataTypeName("datetime").insertXPath("lineItems/creationDateTime/").readOnly("true").filterType("TextValue")
        .description("This attribute may be null for line items created before this feature was introduced.").standardColumn("true")
        .partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("54").columnName("IsMissingCreatives").tableName(table).dataTypeName("boolean").insertXPath("lineItems/isMissingCreatives").readOnly("true").filterType("BooleanValue")
        .description("Indicates if a LineItem is missing any creatives for the creativePlaceholders specified. Creatives can be considered missing for several reasons including: Not enough creatives of a certain size have been uploaded or The Creative.appliedLabels of an associated Creative do not match the CreativePlaceholder.effectiveAppliedLabels of the LineItem.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("55").columnName("ProgrammaticCreativeSource").tableName(table).allowedValues("PUBLISHER,ADVERTISER,UNKNOWN").dataTypeName("string")
        .readOnly("true").filterType("TextValue").description("Indicates the ProgrammaticCreativeSource of the programmatic line item. This is a read-only field. Any changes must be made on the ProposalLineItem.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("56").columnName("ThirdPartyMeasurementSettings").tableName(table).aggregate("thirdPartyMeasurementSettings").dataTypeName("string")
        .insertXPath("lineItems/thirdPartyMeasurementSettings").description("").standardColumn("true").insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("57").columnName("YoutubeKidsRestricted").tableName(table).dataTypeName("boolean").insertXPath("lineItems/youtubeKidsRestricted").filterType("BooleanValue")
        .description("Designates this line item as intended for YT Kids app. If true, all creatives associated with this line item must be reviewed and approved. See the Ad Manager Help Center for more information.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("58").columnName("VideoMaxDuration").tableName(table).dataTypeName("long").required("false").insertXPath("lineItems/videoMaxDuration")
        .description("The max duration of a video creative associated with this LineItem in milliseconds. This attribute is only meaningful for video line items. For version v202011 and earlier, this attribute is optional and defaults to 0. For version v202102 and later, this attribute is required for video line items and must be greater than 0.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // GoalType, GoalUnitType and GoalUnits read and write the primaryGoal object through
      // matching realName and insertXPath paths; GoalType and GoalUnits are required, GoalUnitType
      // is not.
      this.columns.add(ColumnDefinition.builder().orderInPostData("59").columnName("GoalType").tableName(table).allowedValues("NONE,LIFETIME,DAILY,UNKNOWN").dataTypeName("string")
        .realName("primaryGoal/goalType").required("true").insertXPath("lineItems/primaryGoal/goalType").description("The type of the goal for the LineItem. It defines the period over which the goal for LineItem should be reached.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("60").columnName("GoalUnitType").tableName(table).allowedValues("IMPRESSIONS,CLICKS,CLICK_THROUGH_CPA_CONVERSIONS,VIEW_THROUGH_CPA_CONVERSIONS,TOTAL_CPA_CONVERSIONS,VIEWABLE_IMPRESSIONS,IN_TARGET_IMPRESSIONS,COMPLETED_VIEWS,UNKNOWN").dataTypeName("string")
        .realName("primaryGoal/unitType").required("false").insertXPath("lineItems/primaryGoal/unitType").description("The type of the goal unit for the LineItem.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("61").columnName("GoalUnits").tableName(table).dataTypeName("integer").realName("primaryGoal/units").required("true")
        .insertXPath("lineItems/primaryGoal/units").description("If this is a primary goal, it represents the number or percentage of impressions or clicks that will be reserved for the LineItem.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("62").columnName("SecondaryGoals").tableName(table).aggregate("secondaryGoals").dataTypeName("string").insertXPath("lineItems/secondaryGoals")
        .description("The secondary goals that this LineItem is associated with. It is required and meaningful only if the LineItem.costType is CostType.CPA or if the LineItem.lineItemType is LineItemType.SPONSORSHIP and LineItem.costType is CostType.CPM.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("63").columnName("GrpSettings").tableName(table).aggregate("grpSettings").dataTypeName("string").insertXPath("lineItems/grpSettings")
        .description("Contains the information for a line item which has a target GRP demographic.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("64").columnName("DealInfo").tableName(table).aggregate("dealInfo").dataTypeName("string").insertXPath("lineItems/dealInfo")
        .description("The deal information associated with this line item, if it is programmatic.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("65").columnName("ViewabilityProviderCompanyIds").tableName(table).dataTypeName("string").insertXPath("lineItems/viewabilityProviderCompanyIds")
        .description("Optional IDs of the Company that provide ad verification for this line item. Company.Type.VIEWABILITY_PROVIDER.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("66").columnName("ChildContentEligibility").tableName(table).allowedValues("UNKNOWN,DISALLOWED,ALLOWED").dataTypeName("string")
        .insertXPath("lineItems/childContentEligibility").description("Child content eligibility designation for this line item. This field is optional and defaults to ChildContentEligibility.DISALLOWED.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("67").columnName("CustomVastExtension").tableName(table).dataTypeName("string").insertXPath("lineItems/customVastExtension")
        .description("Custom XML to be rendered in a custom VAST response at serving time.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("68").columnName("RepeatedCreativeServingEnabled").tableName(table).dataTypeName("boolean").realName("repeatedCreativeServingEnabled").insertXPath("lineItems/repeatedCreativeServingEnabled")
        .description("Indicates whether repeated creative serving is enabled for this line item.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // The three targeting columns take their aggregate from a path under targeting while
      // realName holds only the last segment; of the three, only inventory targeting is required.
      this.columns.add(ColumnDefinition.builder().orderInPostData("69").columnName("GeoTargetingAggregate").tableName(table).aggregate("targeting/geoTargeting").dataTypeName("string").realName("geoTargeting").required("false").insertXPath("lineItems/targeting/geoTargeting")
        .description("Specifies what geographical locations are targeted by the LineItem. This attribute is optional.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("70").columnName("InventoryTargetingAggregate").tableName(table).aggregate("targeting/inventoryTargeting").dataTypeName("string").realName("inventoryTargeting").required("true").insertXPath("lineItems/targeting/inventoryTargeting")
        .description("Specifies what inventory is targeted by the LineItem. This attribute is required. The line item must target at least one ad unit or placement.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("71").columnName("CustomTargetingAggregate").tableName(table).aggregate("targeting/customTargeting").dataTypeName("string").realName("customTargeting").insertXPath("lineItems/targeting/customTargeting")
        .description("Specifies the collection of custom criteria that is targeted by the LineItem.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("72").columnName("CreativeTargetings").tableName(table).aggregate("creativeTargetings").dataTypeName("string").realName("creativeTargetings").insertXPath("lineItems/creativeTargetings")
        .description("A list of CreativeTargeting objects that can be used to specify creative level targeting for this line item. Creative level targeting is specified in a creative placeholder's CreativePlaceholder.targetingName field by referencing the creative targeting's name. It also needs to be re-specified in the LineItemCreativeAssociation.targetingName field when associating a line item with a creative that fits into that placeholder.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // DeliveryAllocationProfileId is the 73rd and last lineitems column, so custom fields on
      // lineitems are numbered from 74.
      this.columns.add(ColumnDefinition.builder().orderInPostData("73").columnName("DeliveryAllocationProfileId").tableName(table).dataTypeName("long").realName("deliveryAllocationProfileId").insertXPath("lineItems/deliveryAllocationProfileId")
        .description("The AllocationDeliveryProfile ID for this line item.").standardColumn("true")
        .insertable("true").updateable("true").build());
    }
    else if (table.equalsIgnoreCase("orders"))
    {
      // The orders list starts with the read-only key Id at position 1, whereas creatives and
      // lineitems place Id second.
      this.columns.add(ColumnDefinition.builder().orderInPostData("1").columnName("Id").tableName(table).dataTypeName("long").key("true").readOnly("true").filterType("NumberValue")
        .description("The unique ID of the Order. This value is readonly and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("2").columnName("Name").tableName(table).dataTypeName("string").required("true").insertXPath("orders/name").filterType("TextValue")
        .description("The name of the Order. This value is required to create an order and has a maximum length of 255 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // StartDateTime and EndDateTime are read-only here and have no insert path, while the
      // same-named lineitems columns are insertable and updateable.
      this.columns.add(ColumnDefinition.builder().orderInPostData("3").columnName("StartDateTime").tableName(table).dataTypeName("datetime").readOnly("true").filterType("TextValue")
        .description("The date and time at which the Order and its associated line items are eligible to begin serving. This attribute is readonly and is derived from the line item of the order which has the earliest LineItem.startDateTime.").standardColumn("true")
        .partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("4").columnName("EndDateTime").tableName(table).dataTypeName("datetime").readOnly("true").filterType("TextValue")
        .description("The date and time at which the Order and its associated line items stop being served. This attribute is readonly and is derived from the line item of the order which has the latest LineItem.endDateTime.").standardColumn("true")
        .partialOperators(">,>=,<,<=,!=,NOT_IN").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("5").columnName("UnlimitedEndDateTime").tableName(table).dataTypeName("boolean").readOnly("true")
        .description("Specifies whether or not the Order has an unlimited end date. This attribute is readonly and is true if any of the order's line items has LineItem.unlimitedEndDateTime set to true.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("6").columnName("Status").tableName(table).allowedValues("DRAFT,PENDING_APPROVAL,APPROVED,DISAPPROVED,PAUSED,CANCELED,DELETED,UNKNOWN").dataTypeName("string")
        .readOnly("true").filterType("TextValue").description("The status of the Order. This attribute is read-only.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("7").columnName("IsArchived").tableName(table).dataTypeName("boolean").readOnly("true")
        .description("The archival status of the Order. This attribute is readonly.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("8").columnName("Notes").tableName(table).dataTypeName("string").insertXPath("orders/notes")
        .description("Provides any additional notes that may annotate the Order. This attribute is optional and has a maximum length of 65,535 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("9").columnName("ExternalOrderId").tableName(table).dataTypeName("int").references("Orders.Id").insertXPath("orders/externalOrderId").filterType("NumberValue")
        .description("An arbitrary ID to associate to the Order, which can be used as a key to an external system. This value is optional.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("10").columnName("PoNumber").tableName(table).dataTypeName("string").insertXPath("orders/poNumber").filterType("TextValue")
        .description("The purchase order number for the Order. This value is optional and has a maximum length of 63 characters.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("11").columnName("CurrencyCode").tableName(table).dataTypeName("string").readOnly("true").filterType("TextValue")
        .description("The ISO currency code for the currency used by the Order. This value is read-only and is the network's currency code.").standardColumn("true")
        .build());
      // AdvertiserId and TraffickerId are the required reference columns; CreatorId also
      // references Users.Id but is read-only.
      this.columns.add(ColumnDefinition.builder().orderInPostData("12").columnName("AdvertiserId").tableName(table).dataTypeName("long").required("true").references("Companies.Id").insertXPath("orders/advertiserId").filterType("NumberValue")
        .description("The unique ID of the Company, which is of type Company.Type.ADVERTISER, to which this order belongs. This attribute is required.").standardColumn("true")
        .insertable("true").updateable("true").build());
      // Contact, trafficker, salesperson and team id lists are each one string column with array
      // set to true.
      this.columns.add(ColumnDefinition.builder().orderInPostData("13").columnName("AdvertiserContactIds").tableName(table).dataTypeName("string").insertXPath("orders/advertiserContactIds")
        .description("List of IDs for advertiser contacts of the order.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("14").columnName("AgencyId").tableName(table).dataTypeName("long").references("Companies.Id").insertXPath("orders/agencyId").filterType("NumberValue")
        .description("The unique ID of the Company, which is of type Company.Type.AGENCY, with which this order is associated. This attribute is optional.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("15").columnName("AgencyContactIds").tableName(table).dataTypeName("string").insertXPath("orders/agencyContactIds")
        .description("List of IDs for agency contacts of the order.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("16").columnName("CreatorId").tableName(table).dataTypeName("long").references("Users.Id").readOnly("true").filterType("NumberValue")
        .description("The unique ID of the User who created the Order on behalf of the advertiser. This value is readonly and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("17").columnName("TraffickerId").tableName(table).dataTypeName("long").required("true").references("Users.Id").insertXPath("orders/traffickerId").filterType("NumberValue")
        .description("The unique ID of the User responsible for trafficking the Order. This value is required for creating an order").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("18").columnName("SecondaryTraffickerIds").tableName(table).dataTypeName("string").insertXPath("orders/secondaryTraffickerIds")
        .description("The IDs of the secondary traffickers associated with the order. This value is optional.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("19").columnName("SalespersonId").tableName(table).dataTypeName("long").insertXPath("orders/salespersonId").filterType("NumberValue")
        .description("The unique ID of the User responsible for the sales of the Order. This value is optional.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("20").columnName("SecondarySalespersonIds").tableName(table).dataTypeName("string").insertXPath("orders/secondarySalespersonIds")
        .description("The IDs of the secondary salespeople associated with the order. This value is optional.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("21").columnName("TotalImpressionsDelivered").tableName(table).dataTypeName("long").readOnly("true")
        .description("Total impressions delivered for all line items of this Order. This value is read-only and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("22").columnName("TotalClicksDelivered").tableName(table).dataTypeName("long").readOnly("true")
        .description("Total clicks delivered for all line items of this Order. This value is read-only and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("23").columnName("TotalViewableImpressionsDelivered").tableName(table).dataTypeName("long").readOnly("true")
        .description("Total viewable impressions delivered for all line items of this Order. This value is read-only and is assigned by Google. Starting in v201705, this will be null when the order does not have line items trafficked against a viewable impressions goal.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("24").columnName("TotalBudget").tableName(table).aggregate("totalBudget").dataTypeName("string").realName("TotalBudget").readOnly("true")
        .description("Total budget for all line items of this Order. This value is a readonly field assigned by Google and is calculated from the associated LineItem.costPerUnit values.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("25").columnName("AppliedLabels").tableName(table).aggregate("appliedLabels").dataTypeName("string").realName("AppliedLabels").insertXPath("orders/appliedLabels")
        .description("The set of labels applied directly to this order.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("26").columnName("EffectiveAppliedLabels").tableName(table).aggregate("effectiveAppliedLabels").dataTypeName("string").realName("EffectiveAppliedLabels").readOnly("true")
        .description("Contains the set of labels applied directly to the order as well as those inherited from the company that owns the order. If a label has been negated, only the negated label is returned. This field is readonly and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("27").columnName("LastModifiedByApp").tableName(table).dataTypeName("string").readOnly("true")
        .description("The application which modified this order. This attribute is read only and is assigned by Google.").standardColumn("true")
        .build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("28").columnName("IsProgrammatic").tableName(table).dataTypeName("boolean").insertXPath("orders/isProgrammatic").filterType("BooleanValue")
        .description("Specifies whether or not the Order is a programmatic order. This value is optional and defaults to false.").standardColumn("true")
        .insertable("true").updateable("true").build());
      this.columns.add(ColumnDefinition.builder().orderInPostData("29").columnName("AppliedTeamIds").tableName(table).dataTypeName("string").insertXPath("orders/appliedTeamIds")
        .description("The IDs of all teams that this order is on directly.").array("true").standardColumn("true")
        .insertable("true").updateable("true").build());
      // LastModifiedDateTime is the 30th and last orders column and that list's only time-check
      // column, so custom fields on orders are numbered from 31.
      this.columns.add(ColumnDefinition.builder().orderInPostData("30").columnName("LastModifiedDateTime").tableName(table).dataTypeName("datetime").insertXPath("orders/lastModifiedDateTime/").readOnly("true").filterType("TextValue")
        .description("The date and time this order was last modified.").timeCheckColumn("true").canOrderTimeCheckColumn("true")
        .standardColumn("true").partialOperators(">,>=,<,<=,!=,NOT_IN").build());
    }
  }
  
  /**
   * Fills the map once when the class loads, before any instance can reach addDimensionColumn.
   * Every key listed here bypasses the _NAME to _ID rule, and the values do not all follow one
   * pattern: some end in _CRITERIA_ID, some end in _ID, and some drop the suffix entirely.
   */
  static
  {
    criteriaIdNames.put("CITY_NAME", "CITY_CRITERIA_ID");
    criteriaIdNames.put("COUNTRY_NAME", "COUNTRY_CRITERIA_ID");
    criteriaIdNames.put("DP_COUNTRY_NAME", "DP_COUNTRY_CRITERIA_ID");
    criteriaIdNames.put("METRO_NAME", "METRO_CRITERIA_ID");
    // POSTAL_CODE does not end in _NAME, so without this entry it would get no ID column.
    criteriaIdNames.put("POSTAL_CODE", "POSTAL_CODE_CRITERIA_ID");
    criteriaIdNames.put("REGION_NAME", "REGION_CRITERIA_ID");
    // This entry blocks the suffix rule, so MOBILE_APP_NAME does not get a MOBILE_APP_ID column.
    criteriaIdNames.put("MOBILE_APP_NAME", "");
    criteriaIdNames.put("PROGRAMMATIC_DEAL_NAME", "");
    // VIDEO_AD_REQUEST_DURATION also lacks the _NAME suffix and gains its ID column only through
    // this entry.
    criteriaIdNames.put("VIDEO_AD_REQUEST_DURATION", "VIDEO_AD_REQUEST_DURATION_ID");
    // Entries like this override the suffix rule: BID_REJECTION_REASON_NAME would otherwise become
    // BID_REJECTION_REASON_ID, but maps to BID_REJECTION_REASON.
    criteriaIdNames.put("BID_REJECTION_REASON_NAME", "BID_REJECTION_REASON");
    criteriaIdNames.put("VIDEO_BREAK_TYPE_NAME", "VIDEO_BREAK_TYPE");
    criteriaIdNames.put("INVENTORY_FORMAT_NAME", "INVENTORY_FORMAT");
  }
}
