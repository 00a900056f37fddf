package TelraRia;

/**
 * Runs an SQL DELETE as the table's SOAP action (op doubleclickfpadoDelete): the script's
 * deleteSoapMethod (e.g. performUserAction) gets its tableAction element typed as the deleteAction
 * (e.g. DeactivateUsers) and a filter statement built from the WHERE; the service's numChanges is
 * the affected-row count.
 */
public class SoapDeleteCommand extends AdsRequestBase implements RequestHandler {
  @Override
  public String getDescription() {
    return "Deactivates the records a DELETE selects.";
  }

  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    prepare(ctx);
    if (query.getStatementType() != StatementType.DELETE) {
      throw ApiExceptions.unsupported("The SQL statement '{0}' is not supported.", query.getSql());
    }
    String soapMethod = ctx.getInput("deleteSoapMethod");
    // A table whose properties name no delete method has none in the service.
    if (StringUtil.isEmpty(soapMethod)) {
      throw ApiExceptions.unsupported("The {0} operation is not supported by {1}.", "DELETE", queryText);
    }
    String tableAction = ctx.getInput("tableAction");
    String deleteAction = ctx.getInput("deleteAction");
    XmlDocument xmlDom = buildSoapRequest(version, networkCode, soapMethod);
    // The tableAction element under the method element carries the delete action as its xsi:type.
    xmlDom.setValue(soapMethod + "/" + tableAction + "@xsi:type", deleteAction);
    // The filter is written into the document while the WHERE is read, so init comes first.
    resultMapper.init(xmlDom, soapMethod, StringUtil.ifEmpty(header.get("filter"), "filterStatement"));
    String serviceName = resultMapper.getServiceName();
    // Only a WHERE the service evaluates whole may choose the records, else more would change.
    if (!resultMapper.getDeferredConditions().isEmpty()) {
      throw ApiExceptions.unsupported("The WHERE clause of this DELETE can not be sent to the service: {0}", query.getSql());
    }
    header.set("url", endpointUrl + serviceName);
    header.set("postData", resultMapper.buildQuery(null));
    // Every rval of the response is one row, so the counts of several are added up below.
    header.set("repeatElementXPath", "/soap:Envelope/soap:Body/" + soapMethod + "Response/rval");
    header.set("requesttype", "POST");
    int changed = 0;
    for (SettingsMap row : request.fetchRows(new SoapResponseHandler(), header)) {
      // A row without numChanges adds the default 0.
      changed += StringUtil.toInt(row.get("numChanges"), 0);
    }
    // The answer is a single row holding only @affectedrows, the shape SqlEngine.write reads as an
    // update count rather than returned data.
    request.getCurrentRow().reset(null);
    request.getCurrentRow().set("@affectedrows", String.valueOf(changed));
    request.commitRow();
  }
}
