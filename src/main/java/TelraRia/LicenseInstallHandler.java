package TelraRia;

/**
 * Operation coreInstallLicense (SYS_ACTIVATELICENSE with ProductKey, SYS_INSTALLTRIALLICENSE with
 * Name and Email): asks the licence server for a licence. The server's stand-in refuses, so the
 * call fails and nothing is written to FileLocation.
 */
public class LicenseInstallHandler implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    String productKey = ctx.getInput("ProductKey");
    // A product key selects activation; without one, a trial is requested for Email. Both calls
    // throw, so execute never returns normally.
    if (!StringUtil.isEmpty(productKey)) {
      LicenseServerStandIn.request("activation", "product key " + productKey);
    } else {
      LicenseServerStandIn.request("trial", ctx.getInput("Email"));
    }
  }

  @Override
  public String getDescription() {
    return "Installs a licence.";
  }
}
