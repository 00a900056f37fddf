package TelraRia;

/**
 * A rule of a rule engine, known by its id: it evaluates an input, and handles the input with the
 * result.
 */
abstract class Rule implements Cloneable {
  /**
   * The id names the rule. Subclasses read it directly.
   */
  protected final String id;

  protected Rule(String id) {
    this.id = id;
  }

  public abstract RuleResult evaluate(RuleInput event);

  public abstract void handle(RuleInput event, RuleResult result);
}
