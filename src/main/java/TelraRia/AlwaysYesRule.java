/*
 * A rule whose evaluate always returns YES, whose handle does nothing and whose clone returns the
 * same instance.
 */
package TelraRia;

final class AlwaysYesRule extends Rule {
	public AlwaysYesRule(String id) {
		super(id);
	}

	@Override
	public void handle(RuleInput event, RuleResult result) {
	}

	@Override
	public RuleResult evaluate(RuleInput event) {
		return RuleResult.YES;
	}

	@Override
	public Object clone() {
		return this;
	}
}
