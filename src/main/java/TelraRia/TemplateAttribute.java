package TelraRia;

/**
 * An attribute value of a script element, evaluated in a context when the element runs.
 */
public class TemplateAttribute {
  private final ExpressionEvaluator evaluator;

  public TemplateAttribute(String value, TemplateNode source) {
    // The value is given to the evaluator once, here, and evaluated again on each call.
    this.evaluator = new ExpressionEvaluator(value, source, false);
  }

  public String evaluate(TemplateContext context) throws ApiException {
    return evaluator.evaluate(context);
  }
}
