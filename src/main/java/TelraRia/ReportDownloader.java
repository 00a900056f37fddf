/*
 * Runs a report query in pages. Entity queries are handed to a select handler. A first report call
 * builds a SOAP runReportJob request from the query's columns, report options and date range. It
 * then polls the job status every five seconds and fetches a CSV download URL. It opens a row
 * reader on that URL, stores it as ITERATOR in the request's StateStore with the name map, and
 * writes the first page. A later call carrying rows@next takes the stored reader and writes the
 * next page. Each row gets aliases for query column names, and "UNLIMITED" order end dates become
 * null.
 */
package TelraRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportDownloader extends AdsRequestBase implements RequestHandler, RowListener  {

    /**
     * Each step replaces this document: the run-job request, then the status request, then the
     * download-URL request; fetchElements posts its XML.
     */
    private XmlDocument soapRequest = null;
    
	private String namespaceUrl;
    private TableMetadata[] columns;
    /**
     * Per-type counters for indexedName; each added element of a type advances its counter by one.
     */
    private int dimensionIndex = 0;
    private int dimensionAttributeIndex = 0;
    private int columnIndex = 0;

    private int customFieldIndex = 0;
    private int customDimensionKeyIndex = 0;
    /**
     * Custom ids already added, so a repeated id puts only one element in the request.
     */
    private Hashtable seenCustomFieldIds = new Hashtable();
    private Hashtable seenCustomDimensionKeyIds = new Hashtable();
    
	/**
	 * The column map of the last row seen, compared by identity to notice a new row layout.
	 */
	private HashMap columnIndexes;

	/**
	 * Maps lower-cased report-side names to lower-cased query column names; stored with the
	 * iterator so resumed pages can alias rows.
	 */
	private Hashtable nameMap = new Hashtable();
	/**
	 * Index of the order end date column in the current row layout, or -1 when the row has no such
	 * column.
	 */
	private Integer unlimitedIndex = -1;
	private int pageSize;
	private ReportIterator iterator;
	private StateStore stateStore;

	@Override
	public void execute(RequestContext request)
			throws ApiException {

    	prepare(request);
    	
		namespaceUrl = "https://www.google.com/apis/ads/publisher/" + version;
		pageSize = StringUtil.toInt(header.get("PageSize"));

        if (isEntityQuery)
            this.request.run(new GoogleAdsSelectHandler(), header);
        else
        {
            // If resume token is not specified, run a report job
        	boolean hasResumeToken = !StringUtil.isEmpty(this.request.getInput("rows@next"));
        	
        	// Timeout is in seconds with a default of 60; 0 makes the polling loop run with no
        	// limit.
        	int timeout = connection.getInt("Timeout", 60);

        	String reportUrl = "";

        	if (!hasResumeToken) {
        		resultMapper.clear();
        		soapRequest = new XmlDocument(new XmlBuilder().build());
        		String reportService = endpointUrl + "ReportService";

                ColumnList cols = query.getSelect().getColumns();
                // A wildcard in any position takes all columns. Otherwise the array, sized to the
                // select list, is filled by name, and a name with no metadata leaves a null slot.
                for (int i = 0; i < cols.size(); i++) {
    
                    ColumnReference ref = (ColumnReference)cols.get(i);
    
                    if (ref instanceof WildcardColumn) {
                        columns = columnMetadata.getColumns();
                        break;
                    }
                    if (columns == null) {
                        columns = new TableMetadata[cols.size()];
                    }
                    columns[i] = columnMetadata.getColumn(ref.getName());
                }
                columns = withQueryColumns(columns);

                prepareColumns();
                
        		// The run response must hold at least one element; its Id identifies the job for
        		// the status and download requests.
        		SettingsMap[] runReportJobResponse = fetchElements(reportService, "/Envelope/Body/runReportJobResponse/rval/", soapRequest.toXml());
    			String reportJobId = runReportJobResponse[0].get("Id");
        		requestJobStatus(reportJobId);

            	int secondsPassed = 0;
            	// The status request is captured once and reused for every poll. With a 60-second
            	// timeout the loop polls at 0, 5 and so on up to 55, twelve polls at most, and
            	// then jobStatus stays null.
            	String statusRequest = soapRequest.toXml();
            	// Stays null when polling times out before the job finishes
            	String jobStatus = null;
    
            	// Polls every five seconds until the job leaves IN_PROGRESS; a Timeout of 0 polls
            	// with no limit.
            	while(secondsPassed < timeout || timeout == 0) {
            		SettingsMap[] getReportJobStatusResponse = fetchElements(reportService, "/Envelope/Body/getReportJobStatusResponse/", statusRequest);
    
    	            String status = getReportJobStatusResponse[0].get("rval");
    
    	            // Any status other than IN_PROGRESS ends polling, FAILED included.
    	            if (!status.equals("IN_PROGRESS")) {
    	            	jobStatus = status;
    	            	break;
    	            }
            		secondsPassed += 5;
    				try {
    					// An interrupted sleep is logged and polling goes on.
    					Thread.sleep(5000);
    				} catch (Exception e) {
    					ScopeGuard.log(e);
    				}
    
    	    	}
    	
    	    	if (jobStatus != null) {
    	    		if (jobStatus.equals("FAILED")) {
    	    			throw ApiExceptions.create("DoubleClick FP server not responding. Please try selecting fewer columns in your query");
    	    		} else {
    	    			requestDownloadUrl(reportJobId);
    	    			SettingsMap[] downloadResponse = fetchElements(reportService, "/Envelope/Body/getReportDownloadURLResponse/", soapRequest.toXml());
    	    			reportUrl = downloadResponse[0].get("rval");
    	    		}
    	    	}
        	}

        	// If resume token is not specified and no download URL was obtained.
        	if (!hasResumeToken && StringUtil.isEmpty(reportUrl)) {
        		// This is reached when polling ran out before the job finished; with a resume
        		// token no URL is needed.
        		throw ApiExceptions.timeout("The request operation timed out. Try setting a higher Timeout in the connection.");
        	}

        	// The StateStore comes from the request and is what keeps the reader alive between
        	// paging calls.
        	stateStore = (StateStore)this.request.getAttribute("StateStore");
    		iterator = (ReportIterator) stateStore.get("ITERATOR");

    		// An iterator exists but no resume token was given: nothing to fetch.
    		if ((iterator!=null) && StringUtil.isEmpty(this.request.getInput("rows@next")))
    			return;

    		// If an iterator is stored, continue with it.
            if(iterator!=null) {
                // A resumed call skips column setup, so the name map built on the first call is
                // restored here.
                nameMap = (Hashtable) stateStore.get("NAMEMAP");
        		// Fetch the next page
        		fetchPage();
        		return;
        	}

    		// Call download service.
            SettingsMap newHeader = this.request.newSettings();

			StringUtil.copySettings(header, newHeader, false);
			newHeader.set("url", reportUrl);
			// The header is copied so the download reuses the connection settings while pointing
			// at the report URL.
			newHeader.set("download", "true");
			
            RowReader rs = this.request.openReader(new ReportRequestHandler(), newHeader);
            rs.setTimeout(timeout);
			// The buffer holds five pages' worth of rows.
			rs.setBufferSize(pageSize*5);
			rs.setLookahead(1);

        	iterator=new ReportIterator(rs);
            // The reader is stored before the first page so that a page ending in a rows@next
            // token can be continued.
            stateStore.put("ITERATOR", iterator);
            stateStore.put("NAMEMAP", nameMap);

            // Fetch the first page
            fetchPage();
        }
	}
    
    /**
     * The report columns the statement needs: the selected ones and those WHERE and ORDER BY name
     * (found by evaluating them over a row of nulls); all columns when a select item is not one
     * (such as COUNT(*)).
     */
    private TableMetadata[] withQueryColumns(TableMetadata[] selected) {
        // Insertion order keeps the selected columns first, and the set drops columns named more
        // than once.
        final java.util.LinkedHashSet<TableMetadata> needed = new java.util.LinkedHashSet<TableMetadata>();
        for (TableMetadata column : selected) {
            // A null slot means a select item has no column metadata, so every column is
            // requested.
            if (column == null)
                return columnMetadata.getColumns();
            needed.add(column);
        }
        // Records each referenced name that has metadata and returns null for it, so clauses are
        // evaluated over a row of nulls just to collect names.
        RowScope names = (table, name) -> {
            TableMetadata column = columnMetadata.getColumn(name);
            if (column != null)
                needed.add(column);
            return null;
        };
        ArrayList<Expression> clauses = new ArrayList<Expression>();
        clauses.add(query.getSelect().getWhere());
        for (OrderItem item : query.getSelect().getOrderItems())
            clauses.add(item.getExpression());
        for (Expression clause : clauses) {
            try {
                if (clause != null)
                    clause.evaluate(names);
            } catch (ScalarFunctionException e) {
                // A function failing on null inputs is only logged; names recorded before the
                // failure are kept.
                ScopeGuard.log(e);
            }
        }
        return needed.toArray(new TableMetadata[0]);
    }

    /**
     * Writes up to pageSize rows from the stored reader. The pageSize-th row gets a new rows@next
     * token, so with a pageSize of 100 the 100th row is marked even if the reader then has no more
     * rows. On ApiException the iterator is removed so no later call resumes from a failed reader.
     */
    public void fetchPage() throws ApiException {
    	try {
            int count=0;
    		while(iterator.reader.hasNext() && (count<pageSize)) {
                SettingsMap map=iterator.reader.next();
                normalizeRow(map);

                count++;
                if(count==pageSize)
                    map.set("rows@next",StringUtil.newToken());
                
                iterator.reader.write(request);
            }
    		
    	} catch(ApiException e) {
            stateStore.remove("ITERATOR");
            throw e;
        }
    }

    /**
     * Adds the request headers, then sorts non-pseudo columns by OTHER:INTERNALTYPE into five
     * lists; a column of any other type is not added. Elements are written in a fixed order:
     * dimensions, the adUnitView option, metrics, dimension attributes, custom field ids, custom
     * dimension key ids, date range, currency and time zone. At least one dimension and one metric
     * are required.
     */
    private void prepareColumns() throws ApiException {

    	addRequestHeaders();
        
        ArrayList dimensions = new ArrayList();
        ArrayList metrics = new ArrayList();
        ArrayList dimensionAttributes = new ArrayList();
        ArrayList customFieldIds = new ArrayList();
        ArrayList customDimensionKeyIds = new ArrayList();
        
        for (TableMetadata column:columns)
        {
        	if (!StringUtil.toBoolean(column.getProperty("ISPSEUDOCOLUMN"), false))
        	{
		        if (StringUtil.equalsIgnoreCase(column.getProperty("OTHER:INTERNALTYPE"), "dimensions"))
		            dimensions.add(column);
		        else if (StringUtil.equalsIgnoreCase(column.getProperty("OTHER:INTERNALTYPE"), "columns"))
		            metrics.add(column);
		        else if (StringUtil.equalsIgnoreCase(column.getProperty("OTHER:INTERNALTYPE"), "dimensionAttributes"))
		            dimensionAttributes.add(column);
		        else if (StringUtil.equalsIgnoreCase(column.getProperty("OTHER:INTERNALTYPE"), "customFieldIds"))
		            customFieldIds.add(column);
		        else if (StringUtil.equalsIgnoreCase(column.getProperty("OTHER:INTERNALTYPE"), "customDimensionKeyIds"))
		            customDimensionKeyIds.add(column);
        	}
        }

    	requireColumns(dimensions, "dimension");
        addColumns(dimensions);
        
        addReportOption("other:adUnitView");

        requireColumns(metrics, "metric");
        addColumns(metrics);
 
        addColumns(dimensionAttributes);
        addColumns(customFieldIds);
        addColumns(customDimensionKeyIds);

        addDateRange();
        addReportOption("other:reportCurrency");
        addReportOption("other:timeZoneType");
	}
    
    private void requireColumns(ArrayList<TableMetadata> list, String columnType) throws ApiException {
    	if (list.size() == 0)
    		throw ApiExceptions.invalid("At least one {0} is required for the report.", columnType);
    }
    
    private void addColumns(ArrayList<TableMetadata> list) {
    	for (TableMetadata column : list)
    		addColumn(column);
    }
    
    /**
     * Custom-id columns are keyed by REALNAME alone and added once per id. Other columns are keyed
     * by the type without its last letter plus the real name, so type "dimensions" with real name
     * "AD_UNIT_NAME" maps "dimension.ad_unit_name" to the lower-cased column name. The real name
     * falls back to the column name when empty.
     */
    private void addColumn(TableMetadata column)  {
        String columnName = column.getColumnName();
        String realName = StringUtil.ifEmpty(column.getProperty("OTHER:REALNAME"), columnName);
        String internalType = column.getProperty("OTHER:INTERNALTYPE");
        
        if (StringUtil.contains(new String [] { "customFieldIds", "customDimensionKeyIds" }, column.getProperty("OTHER:INTERNALTYPE")))
        {    
            nameMap.put(column.getProperty("OTHER:REALNAME").toLowerCase(), columnName.toLowerCase());
	
	        String customIdString = column.getProperty("OTHER:CUSTOMID");
	        
			if (registerCustomId(customIdString, internalType))
                soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + indexedName(internalType), customIdString);
        }
        else
        {
            nameMap.put(StringUtil.format("{0}.{1}", new String [] { internalType.substring(0, internalType.length() - 1), realName }).toLowerCase(), columnName.toLowerCase());
	        soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + indexedName(internalType), realName);	
        }

    }
    
    /**
     * Returns true only the first time an id is seen for its type; field ids and dimension key ids
     * are tracked separately.
     */
    private boolean registerCustomId(String id, String internalType) {
    	if (StringUtil.equalsIgnoreCase("customDimensionKeyIds", internalType) && !seenCustomDimensionKeyIds.containsKey(id))
    	{
    		seenCustomDimensionKeyIds.put(id, true);
    		return true;
    	}

    	if (StringUtil.equalsIgnoreCase("customFieldIds", internalType) && !seenCustomFieldIds.containsKey(id))
    	{
    		seenCustomFieldIds.put(id, true);
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * An empty property adds nothing; otherwise the text after ":" names the element, so
     * "other:reportCurrency" writes reportCurrency.
     */
    private void addReportOption(String optionName) {
        String optionValue = resultSet.getProperty(optionName);
        if (!StringUtil.isEmpty(optionValue)) {
            optionName = optionName.substring(optionName.indexOf(":") + 1);
            soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + optionName, optionValue);
        }
    }
    
    /**
     * The range type starts as the dateRangeType column's default input, or CUSTOM_DATE. Query
     * criteria for startdate, enddate and daterangetype override it, and the connection's test
     * dates override the criteria dates. With no dates, only CUSTOM_DATE writes dates, taken from
     * the default inputs. If either date is given, both are written (an empty one is skipped) and
     * the type becomes CUSTOM_DATE.
     */
    private void addDateRange() throws ApiException {
    	String startDate = "";
    	String endDate = "";
    	String rangeType = StringUtil.ifEmpty(dateColumn("dateRangeType").getProperty("other:defaultinput"), "CUSTOM_DATE");
    	
    	for (NameValue item : resultMapper.getCriteria())
    	{
    		if (StringUtil.equalsIgnoreCase(item.name, "startdate"))
    			startDate = item.value;
    		else if (StringUtil.equalsIgnoreCase(item.name, "enddate"))
    			endDate = item.value;
    		else if (StringUtil.equalsIgnoreCase(item.name, "daterangetype"))
    			rangeType = item.value.toUpperCase();
    	}

        String givenStartDate = StringUtil.ifEmpty(connection.get("InternalOfflineTestDateGAMStart"), startDate);
    	String givenEndDate = StringUtil.ifEmpty(connection.get("InternalOfflineTestDateGAMEnd"), endDate);

    	if (StringUtil.isEmpty(givenStartDate) && StringUtil.isEmpty(givenEndDate)) {
    		// Start/end dates are only set for CUSTOM_DATE; the other range types
    		// are enumerated values.
    		if (StringUtil.equalsIgnoreCase(rangeType, "CUSTOM_DATE"))
    		{        	
    			String startDateInput = dateColumn("startdate").getProperty("other:defaultinput");
		        String endDateInput = dateColumn("enddate").getProperty("other:defaultinput");
		        
		        if (StringUtil.isEmpty(startDateInput) && StringUtil.isEmpty(endDateInput))
		        {
		        	// With no default inputs either, the range ends on the current date and starts
		        	// one day earlier.
		        	SimpleDate date = new SimpleDate();
		        	
		        	endDateInput = date.format("yyyy-MM-dd");
		        	date.addDays(-1);
		        	startDateInput = date.format("yyyy-MM-dd");
		        }
		        
		        addDateValue(startDateInput, "start");
		        addDateValue(endDateInput, "end");
    		}
    	} else {
    		// If a start or end date is provided, the range type is set to custom
    		addDateValue(givenStartDate, "start");
    		addDateValue(givenEndDate, "end");
    		rangeType = "CUSTOM_DATE";
    	}

        soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:dateRangeType", rangeType);
    }
    
    /** A date column of the report: its pseudo column, or the script input of that name. */
    private TableMetadata dateColumn(String name) {
        // A report column of that name wins; otherwise the first input whose name matches
        // case-insensitively is used; the result is null when neither exists.
        TableMetadata column = columnMetadata.getColumn(name);
        for (TableMetadata input : columnMetadata.getInputs())
            if (column == null && input.getColumnName().equalsIgnoreCase(name))
                column = input;
        return column;
    }

    /**
     * An empty value writes nothing; otherwise year, month and day go under startDate or endDate
     * as chosen by type.
     */
    private void addDateValue(String dateValue, String type) throws ApiException {
    	if (!StringUtil.isEmpty(dateValue))
    	{
            SimpleDate date = SimpleDate.parse(dateValue);
            soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + type + "Date/v20:year", date.getYear() + "");
            soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + type + "Date/v20:month", date.getMonth() + "");
            soapRequest.setValue("v20:runReportJob/v20:reportJob/v20:reportQuery/v20:" + type + "Date/v20:day", date.getDay() + "");
    	}
    }

    private void requestJobStatus(String reportJobId) throws ApiException {
        // Starts a fresh document, so the run-job elements are no longer sent.
        soapRequest = new XmlDocument(new XmlBuilder().build());
        
        addRequestHeaders();
        soapRequest.setValue("v20:getReportJobStatus/v20:reportJobId", reportJobId);
    }
    
    private void requestDownloadUrl(String reportJobId) throws ApiException {
        // Replaces the status request; the report is asked for in the CSV_DUMP format.
        soapRequest = new XmlDocument(new XmlBuilder().build());
        
        addRequestHeaders();

        soapRequest.setValue("v20:getReportDownloadURL/v20:reportJobId", reportJobId);
        soapRequest.setValue("v20:getReportDownloadURL/v20:exportFormat", "CSV_DUMP");
    }

    /**
     * Every request built here needs these namespace attributes and the RequestHeader carrying
     * networkCode.
     */
    private void addRequestHeaders() {
        soapRequest.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");        
        soapRequest.addAttribute("xmlns:v20", namespaceUrl);
        
        soapRequest.setElement("v20:RequestHeader/v20:networkCode", networkCode);
        soapRequest.setElement("v20:RequestHeader/v20:applicationName", "application-name (DfpApi-DotNet/21.2.0, Common-Dotnet/7.1.0, .NET CLR/4.0.30319.42000, , gzip)");
    }

    /**
     * Posts postData to uriStem and maps each element matched by repeatXPath to a row. An empty
     * result throws, so callers can safely read element [0].
     */
    private SettingsMap[] fetchElements(String uriStem, String repeatXPath, String postData) throws ApiException {
    	  SettingsMap newHeader = request.newSettings();
          StringUtil.copySettings(header, newHeader, false);
          newHeader.set("isReport", "true");
          
          newHeader.set("requesttype", "GET");
          newHeader.set("url", uriStem);
          newHeader.set("repeatElementXPath", repeatXPath);
          newHeader.set("isReport", "true");
          newHeader.set("postData", postData);
                  
          SettingsMap maps[] = request.fetchRows(new ReportRequestHandler(), newHeader);

          if (maps.length == 0)
        	  throw ApiExceptions.create("Failed to generate report.");

          return maps;  
    }
    
    /**
     * The first element of a type keeps the bare name and later ones get an index, so three
     * dimensions give "dimensions", "dimensions[1]" and "dimensions[2]". An unknown type is
     * returned unchanged and moves no counter.
     */
    private String indexedName(String internalType) {
    	String indexedColumnName = internalType;
    	
    	if (internalType.equals("dimensions")) {  
	    	indexedColumnName = (dimensionIndex == 0) ? indexedColumnName : indexedColumnName + "[" + dimensionIndex + "]";
	    	dimensionIndex++;
    	}
        else if (internalType.equals("dimensionAttributes")) {    
	    	indexedColumnName = (dimensionAttributeIndex == 0) ? indexedColumnName : indexedColumnName + "[" + dimensionAttributeIndex + "]";
	    	dimensionAttributeIndex++;
        }
        else if (internalType.equals("columns")) {
        	indexedColumnName = (columnIndex == 0) ? indexedColumnName : indexedColumnName + "[" + columnIndex + "]";
        	columnIndex++;
        }
        else if (internalType.equals("customFieldIds")) {    
	    	indexedColumnName = (customFieldIndex == 0) ? indexedColumnName : indexedColumnName + "[" + customFieldIndex + "]";
	    	customFieldIndex++;
	    }
	    else if (internalType.equals("customDimensionKeyIds")) {    
	    	indexedColumnName = (customDimensionKeyIndex == 0) ? indexedColumnName : indexedColumnName + "[" + customDimensionKeyIndex + "]";
	    	customDimensionKeyIndex++;
	    }
    	
    	return indexedColumnName;
    }
    
    @Override
    public String getDescription()
    {
        return "";
    }

	/**
	 * Rows from the reader go through the same aliasing as paged rows before being committed.
	 */
	@Override
	public void onRow(SettingsMap row) throws ApiException {

		normalizeRow(row);
		
		this.request.commitRow();
	}

	private void normalizeRow(SettingsMap row) throws ApiException
	{
		// The column map is built once per row layout (each downloaded row has its own); each
		// name-map key adds an alias so a column can also be found under its query name.
		if (columnIndexes != row.getColumnIndexes()) {
			columnIndexes = row.getColumnIndexes();
			// The index is looked up before aliases are added; a row without that column gives -1.
			unlimitedIndex = StringUtil.toInt(StringUtil.toText(columnIndexes.get("dimensionattribute.order_end_date_time")), -1);
			
		    Enumeration keys = nameMap.keys();
		    while (keys.hasMoreElements())
		    {
		    	Object key = keys.nextElement();
		    	// A name-map key that is missing from the row maps its alias to a null index.
		    	Object value = columnIndexes.get(key);
		    	key = nameMap.get(key);
		    	columnIndexes.put(key, value);
		    }
		}
		
	    Vector values = row.getValues();
	    
	    // The value is compared case-insensitively, so "unlimited" is also replaced by null.
	    if ((unlimitedIndex != null) && (unlimitedIndex >= 0) && StringUtil.equalsIgnoreCase(StringUtil.toText(values.get(unlimitedIndex)), "UNLIMITED"))
	    	values.set(unlimitedIndex, null);
	}

}
