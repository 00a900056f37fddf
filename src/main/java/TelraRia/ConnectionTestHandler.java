package TelraRia;

/**
 * Operation doubleclickfpadoTestConnection (the sys_connect table, testConnection()): one light call,
 * NetworkService.getCurrentNetwork, which the service answers only for valid credentials and a
 * NetworkCode it knows; a fault fails the test. Pushes one row, Connected = true.
 */
public class ConnectionTestHandler extends AdsRequestBase implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    // init must run first: the request below reads header, version, networkCode and endpointUrl.
    init(ctx);
    String method = "getCurrentNetwork";
    header.set("postData", AdsRequestBase.buildSoapRequest(version, networkCode, method).toXml());
    header.set("url", endpointUrl + "NetworkService");
    // Each rval element of the getCurrentNetworkResponse becomes one row.
    header.set("repeatElementXPath", "/soap:Envelope/soap:Body/" + method + "Response/rval");
    header.set("requestType", "POST");
    // No rows fails the test, even when the service sent no fault.
    if (ctx.fetchRows(new SoapResponseHandler(), header).length == 0) {
      throw ApiExceptions.create("The service did not return the network {0}.", networkCode);
    }
    ctx.setValue("Connected", "true");
    ctx.commitRow();
  }

  @Override
  public String getDescription() {
    return "Tests the connection with one call to the service.";
  }
}
