/*
 * Prepares the shared state for a request to an ad-publishing service that answers in SOAP or
 * JSON. init reads the request's settings map, registers fault paths and retryable error codes,
 * applies connection settings, defaults the page size, and derives the version, network code and
 * endpoint URL. prepare calls init, then requires a SQL query and builds the pager, column
 * metadata and result mapper from its table name, so those fields are usable only after prepare
 * has run. buildSoapRequest builds a SOAP envelope header, and small static and instance helpers
 * trim paths and test table or role names.
 */
package TelraRia;

public class AdsRequestBase {
    private static final String[] faultMessagePaths = new String[] { "/soap:Envelope/soap:Body/soap:Fault/faultstring", "/json/error_description" };
    private static final String[] faultCodePaths = new String[] { "/soap:Envelope/soap:Body/soap:Fault/faultcode", "/soap:Envelope/soap:Body/soap:Fault/faultcode", "/soap:Envelope/soap:Body/soap:Fault/faultcode", "/json/error" };
    private static final String[] faultStringPaths = new String[] { "/soap:Envelope/soap:Body/soap:Fault/faultstring", "/soap:Envelope/soap:Body/soap:Fault/faultstring", "/soap:Envelope/soap:Body/soap:Fault/faultstring" };
    private static final String[] retryableErrorCodes = new String[] { "EXCEEDED_QUOTA", "UNEXPECTED_INTERNAL_API_ERROR", "SERVER_BUSY" };
    protected RequestContext request = null;
    protected Pager resultSet = null;
    protected String queryText = null;
    protected SettingsMap header = null;
    protected ResultMapper resultMapper = null;
    protected SqlQuery query = null;
    protected ColumnMetadata columnMetadata;
    protected StatementType statementType;
    protected String endpointUrl;
    public String version;
    protected String networkCode;
    protected ConnectionConfig connection;
    protected Boolean isEntityQuery = false;
    protected boolean isReport = false;


    /**
     * Keeps the request and its settings map; every later step here reads or writes that same map,
     * so the order of the calls below matters.
     */
    void init(RequestContext requestContext) throws ApiException {
        this.request = requestContext;
        header = requestContext.getSettingsMap();
        StringUtil.initSettings(requestContext.getRequestName(),header,false);
        StringUtil.configureFaults(header,faultMessagePaths, faultCodePaths,faultStringPaths,retryableErrorCodes,"CONTAINS",null,null,null);
        // Set Connection
        connection = (ConnectionConfig)requestContext.getParam(  "connection" );
        // Runs after the fault setup and before the PageSize default and the Version and
        // NetworkCode reads, so those reads see the map as it stands after this call.
        new RequestInitializer().init(requestContext,connection,header);
        // Paging needs a positive PageSize: without one, pages of 500 rows (the most the service returns) are asked for.
        if (StringUtil.toInt(header.get("PageSize"), 0) <= 0) header.set("PageSize", "500");
        isReport=ReportUtil.isReport(requestContext);
        version= header.get("Version");
        networkCode=header.get("NetworkCode");
        // Version is used exactly as read: a missing Version puts the text "null" into the URL by
        // Java string concatenation.
        endpointUrl ="https://ads.google.com/apis/ads/publisher/" + version + "/";
    }

    /**
     * Calls init itself, so callers call prepare alone; a missing query stops it before any pager
     * or mapper exists.
     */
    protected void prepare(RequestContext requestContext) throws ApiException {
        init(requestContext);
        query =(SqlQuery) requestContext.getParam("query");
        if(query == null){
            throw ApiExceptions.create("The SQL statement must not be empty.");
        }
        statementType = query.getStatementType();
        queryText=query.getStatement().getTableName();
        // The table check runs on the statement's table name, and the pager gets its negation.
        isEntityQuery=isSupportedTable(queryText);
        // Example: table "Orders" matches, so isEntityQuery is true and the pager receives false;
        // a table such as "Reports" gives true.
        resultSet = ReportUtil.createPager(requestContext, queryText,!isEntityQuery);
        columnMetadata = ReportUtil.getColumnMetadata(request,queryText);
        resultMapper = new ResultMapper(query.getStatement(),columnMetadata,query.getStatementType());
    }

    /**
     * Starts from a fresh document, so nothing is shared between calls. The header, its children
     * and the service element all get the same namespace: the fixed base followed by the version,
     * with no trailing slash, unlike endpointUrl in init.
     */
    protected static XmlDocument buildSoapRequest(String version, String networkCode, String serviceName) throws ApiException {
        String baseUrl="https://www.google.com/apis/ads/publisher/" + version;
        XmlBuilder xb=new XmlBuilder();
        XmlDocument xd = new XmlDocument(xb.build());
        xd.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        xd.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        xd.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        xd.setElement("RequestHeader@xmlns", baseUrl);
        xd.setElement("RequestHeader/networkCode@xmlns", baseUrl);
        xd.setElement("RequestHeader/networkCode", networkCode);
        xd.setElement("RequestHeader/applicationName@xmlns", baseUrl);
        xd.setElement("RequestHeader/applicationName", "application-name (DfpApi-DotNet/21.2.0, Common-Dotnet/7.1.0, .NET CLR/4.0.30319.42000, , gzip)");
        // The service element's namespace is set through setValue, not setElement, which the
        // header fields use.
        xd.setValue(serviceName+"@xmlns", baseUrl);
        return xd;
    }

    /**
     * Example with "a/b/c": includeLead true gives "/c" and false gives "c"; a path without a
     * slash is returned whole.
     */
    protected String trimPath(String path, boolean includeLead) {
        int lind = path.lastIndexOf("/");
        if (lind == -1) return path; else return path.substring(includeLead ? lind : (lind + 1));
    }

    /**
     * True when "Roles" appears nowhere in the path, so any segment containing it, such as
     * "UserRoles", also counts as a roles path.
     */
    protected static boolean isNotRolesPath(String path) {
        return !StringUtil.contains(path, "Roles");
    }

    protected boolean isSupportedTable(String tableName) {
        // The table matches when it is one of these table names, compared ignoring case (the flag
        // passed as true).
        return StringUtil.contains(new String[]{"creatives", "lineitems", "orders"}, tableName,true);
    }


}
