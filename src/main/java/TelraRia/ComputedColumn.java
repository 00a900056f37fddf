package TelraRia;

/**
 * A function call computed over a window of rows: f(args) OVER (windowSpec).
 */
public class ComputedColumn extends FunctionExpression {
  private final String windowSpec;

  /**
   * The alias flag and modifier are passed to FunctionExpression unchanged.
   */
  public ComputedColumn(String name, String alias, ColumnList<ColumnReference> arguments, boolean hasAlias, String modifier, String windowSpec) {
    super(name, alias, arguments, hasAlias, modifier);
    this.windowSpec = windowSpec;
  }

  /** The text inside OVER ( ). */
  public String getWindowSpec() {
    return windowSpec;
  }
}
