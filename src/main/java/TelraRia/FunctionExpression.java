/*
 * Function call node: evaluation looks the name up in FunctionRegistry and turns each argument's
 * value over the row into text with Values.toText. It marks which arguments were written as
 * literals or aliased columns, then calls the registered function with both arrays. A call is
 * constant when all its arguments are, so a call with no arguments is constant.
 */
package TelraRia;

/**
 * A function call such as ATAN(1) or DATE_ADD(d, INTERVAL 1 DAY), optionally aliased.
 */
public class FunctionExpression extends ColumnReference {
  private final String name;
  private final ColumnList<ColumnReference> arguments;
  private final String modifier;

  public FunctionExpression(String name, ColumnList<ColumnReference> arguments) {
    this(name, null, arguments, false, null);
  }

  public FunctionExpression(String name, String alias, ColumnList<ColumnReference> arguments) {
    this(name, alias, arguments, alias != null, null);
  }

  /** modifier: DISTINCT or ALL written before the arguments, else null. */
  public FunctionExpression(String name, String alias, ColumnList<ColumnReference> arguments, boolean hasAlias, String modifier) {
    this.name = name;
    // The alias is dropped unless hasAlias is set, so the three-argument constructor keeps it only
    // when it is non-null.
    this.alias = hasAlias ? alias : null;
    // A null argument list becomes an empty one, so getArguments and evaluate never see null.
    this.arguments = arguments == null ? new ColumnList<ColumnReference>() : arguments;
    this.modifier = modifier;
  }

  @Override
  public String getName() {
    return name;
  }

  public ColumnList<ColumnReference> getArguments() {
    return arguments;
  }

  public String getModifier() {
    return modifier;
  }

  @Override
  public boolean isConstant() {
    for (ColumnReference arg : arguments) if (!arg.isConstant()) return false;
    return true;
  }

  @Override
  public Object evaluate(RowScope row) throws ScalarFunctionException {
    FunctionDefinition def = FunctionRegistry.get(name);
    if (def == null) throw ApiExceptions.invalid("Unknown function {0}.", name);
    String[] args = new String[arguments.size()];
    boolean[] literal = new boolean[args.length];
    for (int i = 0; i < args.length; i++) {
      ColumnReference arg = arguments.get(i);
      args[i] = Values.toText(arg.evaluate(row));
      literal[i] = arg instanceof ExpressionRef || arg instanceof AliasedColumn;
    }
    return def.getFunction().call(args, literal);
  }
}
