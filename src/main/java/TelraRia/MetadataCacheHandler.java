package TelraRia;

/**
 * Operation coreClearMetadataCache: forgets the column lists read from the service for this
 * connection, for the table named by Name or for all of them.
 */
public class MetadataCacheHandler implements RequestHandler {
  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    String type = ctx.getInput("CacheType");
    // An empty CacheType counts as All. Any other type clears nothing, yet Success is still
    // reported.
    if (StringUtil.isEmpty(type) || type.equalsIgnoreCase("All") || type.equalsIgnoreCase("Tables")
        || type.equalsIgnoreCase("Views") || type.equalsIgnoreCase("TableColumns")) {
      ScriptEngine.clearCache((ConnectionConfig)ctx.getParam("connection"), ctx.getInput("Name"));
    }
    ctx.setValue("Success", "true");
    // One result row is committed in every case.
    ctx.commitRow();
  }

  @Override
  public String getDescription() {
    return "Clears the metadata cache.";
  }
}
