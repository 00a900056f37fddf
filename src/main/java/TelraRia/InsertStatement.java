package TelraRia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs INSERT statements by posting the column values as a SOAP request.
 */
public class InsertStatement extends AdsRequestBase implements RequestHandler, RowListener {
  // Holds insertable query rows so they may be echoed back as the result.
  private final Vector<SettingsMap> rows = new Vector<SettingsMap>();
  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    return "";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(RequestContext context) throws ApiException {
    // Setup must run before the checks below, because they read the query and table name it fills
    // in.
    prepare(context);
    if(query.getStatementType() != StatementType.INSERT) {
      throw ApiExceptions.create("The SQL statement '{0}' is not supported.", query.getSql());
    }
    // The Creatives table is rejected before any request is built, so no SOAP call is sent for it.
    if (StringUtil.equalsIgnoreCase(queryText, "Creatives")) {
      throw ApiExceptions.create("Table \"{0}\" does not support the 'INSERT' operation.",
          queryText);
    }
    String baseUrl = endpointUrl + resultMapper.getServiceName();
    // The SOAP method used for the insert request.
    String soapMethod = StringUtil.ifEmpty(context.getInput("insertSoapMethod"), resultSet.getProperty("OTHER:INSERTSOAPMETHOD"));
    // Configure the relative xpath and the response element.
    String relativeXPath = StringUtil.ifEmpty(context.getInput("relativeXPath"), resultSet.getProperty("OTHER:RELATIVEXPATH"));
    // The method name plus "Response" fills the first placeholder, so for a method "createX" the
    // path points at the "createXResponse" element.
    String repeatXpath = StringUtil.format(relativeXPath, new String[] {soapMethod + "Response"});
    // Configure the POST body with the provided column/value pairs.
    XmlDocument xmlDocument =
        buildSoapRequest(version, networkCode, soapMethod);
    // The body is built before the header is sent; a missing required column throws here and no
    // request goes out.
    header.set("postData", buildPostData(xmlDocument, soapMethod, resultMapper.getColumnFilters()));
    header.set("url", baseUrl);
    // Every "results/" segment is removed from the repeat path before it is used.
    header.set("repeatElementXpath", StringUtil.replace(repeatXpath, "results/", ""));
    header.set("requesttype", "POST");
    request.send(new SoapResponseHandler(), header, this);
    // Echo the collected rows back to the caller as the result.
    if (rows.size() > 0) {
      // The first row holds only the affected-row count: one per record the service returned.
      request.getCurrentRow().reset(null);
      request.getCurrentRow().set("@affectedrows", String.valueOf(rows.size()));
      request.commitRow();
      for (SettingsMap sm : rows) {
        // Each collected row carries its keys followed by its values, one output row per collected
        // map.
        request.getCurrentRow().append(sm.getKeys());
        request.getCurrentRow().append(sm.getValues());
        request.commitRow();
      }
    }
  }

  /**
   * Retrieve the Postdata for the insert method.
   * 
   * @param xmlDocument Unmanaged DOM document to fill in.
   * @param soapMethod The name of the DOM element we are going to send via SOAP
   * @param columns Map of columns that are being populated
   * @return the postData to write to.
   * @throws ApiException If the input is invalid or the processing failed.
   */
  private String buildPostData(XmlDocument xmlDocument, String soapMethod,
      Hashtable<String, ResultMapper.ColumnFilter> columns) throws ApiException {
    ArrayList<String> requiredFields = new ArrayList<String>();
    Hashtable<String, Object> foundFields = new Hashtable<String, Object>();
    // for each column
    for (int i = 1; i <= columnMetadata.size(); i++) {
      // Get the column data into a local data structure
      TableMetadata tciColumn = (TableMetadata) columnMetadata.get(i - 1);
      // "IsRequired" wins; "info:required" is read only when it is empty, and a missing flag
      // counts as false.
      boolean isRequired =
          StringUtil.toBoolean(
              StringUtil.ifEmpty(tciColumn.getProperty("IsRequired"), tciColumn.getProperty("info:required")), false);
      if (isRequired) {
        requiredFields.add(StringUtil.normalize(tciColumn.getColumnName()));
      }
      // Filters are keyed by the column's other:orderInPostdata.
      String key = String.valueOf(tciColumn.getProperty("other:orderInPostdata"));
      if (columns.containsKey(key)) {
        ResultMapper.ColumnFilter filter = columns.get(key);
        TableMetadata ciColumn = filter.column.getColumn();
        String postValue = filter.column.getValue();
        // Read-only columns cannot be inserted.
        if (ciColumn.isReadOnly()) {
          throw ApiExceptions.create("Can not insert or modify readonly column {0}.", filter.name);
        }
        // if an insert value was set
        if (!StringUtil.isEmpty(postValue)) {
          // Use the column's insert XPath if one is defined, else the column name.
          String fullXPath =
              soapMethod + "/" + StringUtil.ifEmpty(ciColumn.getProperty("OTHER:INSERTXPATH"), filter.name);
          // if it's a timestamp type
          if (ciColumn.getDataType() == java.sql.Types.TIMESTAMP) {
            // write the date column.
            writeDate(xmlDocument, fullXPath, postValue);
          } else if (!StringUtil.isEmpty(ciColumn.getProperty("OTHER:DELIMITEDXPATH"))) {
            // If the post value is delimited
            String[] delimitedValues = StringUtil.split(postValue, ",");
            // for each delimited value
            for (int j = 0; j < delimitedValues.length; j++) {
              // The first item takes the bare path and later ones get an index, so "a,b,c" goes to
              // x, x[1] and x[2].
              String tempXPath = (j == 0) ? fullXPath : fullXPath + "[" + j + "]";
              xmlDocument.setValue(tempXPath, delimitedValues[j]);
            }
          } else {
            if (!StringUtil.isEmpty(ciColumn.getProperty("OTHER:CUSTOMFIELDTYPE"))) {
              // Custom fields are refused for LineItems even though other tables accept them.
              if (StringUtil.equalsIgnoreCase(queryText, "LineItems")) {
                throw ApiExceptions.create("Cannot insert custom fields for table {0}.", queryText);
              }
              xmlDocument.setValue(fullXPath + "@xsi:type", "CustomFieldValue");
              xmlDocument.addValue(fullXPath, postValue, false);
            } else if (!StringUtil.isEmpty(ciColumn.getProperty("OTHER:AGGREGATE"))) {
              ArrayList<String> xmlValues = parseXmlValues(fullXPath, postValue);
              for (int k = 0; k < xmlValues.size(); k++) {
                // Aggregate values are numbered from 0, unlike the delimited case where the first
                // item has no index.
                xmlDocument.addValue(fullXPath + "[" + k + "]", xmlValues.get(k), false);
              }
            } else {
              boolean isArray = StringUtil.toBoolean(ciColumn.getProperty("other:isarray"), false);
              if (isArray) {
                // The value is split on every comma, so a single item cannot itself hold a comma.
                String[] postValues = postValue.split(",");
                for (int j = 0; j < postValues.length; ++j) {
                  xmlDocument.addValue(fullXPath + "[" + j + "]", postValues[j], false);
                }
              } else {
                xmlDocument.setValue(fullXPath, postValue);
              }
            }
          }
          if (isRequired) {
            foundFields.put(StringUtil.normalize(ciColumn.getColumnName()), true);
          }
        }
      }
    }
    // Confirm that the required fields we were looking for was found.
    checkRequiredColumns(requiredFields, foundFields);
    // The filled document becomes the SOAP body returned to the caller.
    return xmlDocument.toXml();
  }

  /**
   * Writes the year/month/day/hour/minute/second tags.
   */
  private void writeDate(XmlDocument xmlDocument, String baseXPath, String postValue)
      throws ApiException {
    // The six tags nest below the base path.
    DateTimeValue dateTimeValue = DateTimeValue.parse(postValue);
    xmlDocument.setValue(baseXPath + "/date/year", StringUtil.fromInt(dateTimeValue.getYear()));
    xmlDocument.setValue(baseXPath + "/date/month", StringUtil.fromInt(dateTimeValue.getMonth()));
    xmlDocument.setValue(baseXPath + "/date/day", StringUtil.fromInt(dateTimeValue.getDay()));
    xmlDocument.setValue(baseXPath + "/hour", StringUtil.fromInt(dateTimeValue.getHour()));
    xmlDocument.setValue(baseXPath + "/minute", StringUtil.fromInt(dateTimeValue.getMinute()));
    xmlDocument.setValue(baseXPath + "/second", StringUtil.fromInt(dateTimeValue.getSecond()));
  }

  /**
   * Throws if not all the required column are present.
   */
  private void checkRequiredColumns(ArrayList<String> requiredFields, Hashtable foundFields)
      throws ApiException {
    StringBuilder missing = new StringBuilder();
    for (String required : requiredFields) {
      if (!foundFields.containsKey(required)) {
        missing.append(required).append(", ");
      }
    }
    String missingString = missing.toString();
    if (!StringUtil.isEmpty(missingString)) {
      // Drops the trailing ", " left after the last missing name.
      missingString = missingString.substring(0, missing.length() - 2);
      throw ApiExceptions.createValidation(
              "The following columns are required for this INSERT statement: {0}.", missingString);
    }
  }

  /**
   * Utility method to parse a flat xml string into a data structure
   * consisting of one-liner XML tags. This method attempts
   * to recognize <code>&lt;tag&gt;value&lt;/tag&gt;</code>
   * pattern in between the <code>&lt;tag&gt;</code>'s or any other
   * of its ancestors.
   * 
   * @param xPath Defined the parent tag in which all the string are nested.
   * @param value Is the actual text data to parse.
   * @return The collection of the leaf tag values.
   * @throws ApiException If the input is invalid or the processing failed.
   */
  private ArrayList<String> parseXmlValues(String xPath, String value) throws ApiException {
    ArrayList<String> columnValues = new ArrayList<String>();
    // The aggregate value is wrapped in a synthetic root so fragments with several top-level tags
    // still parse as one document.
    xPath = this.trimPath(xPath, false);
    String rootNodeName = xPath + "XML";
    XmlReader reader = new XmlReader(request, "<" + rootNodeName + ">" + value + "</" +
        rootNodeName + ">");
    collectLeafValues(columnValues, xPath, reader, "/" + rootNodeName);
    return columnValues;
  }

  /**
   * Helper for parseXmlValues(). It goes recursively down the leaf tags
   * until it hits the last leaf and populates an ArrayList
   * with all these leaf values.
   * 
   * @param columnValues ArrayList data structure to populate with the collected data.
   * @param nodeName Specific tag to go to
   * @param xmlManager Current xmlManager to go to.
   * @param parent Then parent tag name.
   * @throws ApiException If the input is invalid or the processing failed.
   */
  private void collectLeafValues(ArrayList<String> columnValues, String nodeName,
      XmlReader xmlManager, String parent) throws ApiException {
    // A node with no matching children counts as a leaf, so even the wrapper root yields one value
    // when nothing matches.
    Vector<String> children = xmlManager.findChildren(parent, nodeName);
    if (children.size() == 0) {
      // A leaf node is encountered. Append it.
      columnValues.add(xmlManager.getValue(parent));
    } else {
      for (int i = 0; i < children.size(); i++) {
        String child = children.get(i);
        // The reader is moved onto each child before recursing so reads are relative to that
        // child.
        xmlManager.moveTo(child);
        collectLeafValues(columnValues, nodeName, xmlManager, child);
      }
    }
  }

  /**
   * Keeps the given row so it can be echoed back as the result.
   * {@inheritDoc}
   */
  @Override
  public void onRow(SettingsMap settingsMap) {
    // Rows collected during send() are written back after the request in the order they were
    // added.
    rows.add(settingsMap);
  }
}
