package TelraRia;

/**
 * A script element that runs in a TemplateContext (rsb:push, rsb:call, rsb:set, ...).
 */
public interface TemplateElement {
  /**
   * Runs this element against the context; any failure propagates as an ApiException.
   */
  void execute(TemplateContext context) throws ApiException;
}
