/*
 * Rewrites ADDDATE/DATE_ADD and SUBDATE/DATE_SUB calls into a DATEADD function whose arguments are
 * unit, amount, date. canRewrite gates rewrite: it accepts only two-argument calls whose second
 * argument is a plain expression or an INTERVAL. A plain amount is taken as days. For subtraction
 * the amount is negated, directly for a plain value and by multiplying with -1 for an interval.
 * Any alias carries over to the new expression.
 */
package TelraRia;

final class DateAddSubFunction extends ExpressionRewriter
{
	private static final String[] addNames = new String[] {"ADDDATE", "DATE_ADD"};
	private static final String[] subNames = new String[] {"SUBDATE", "DATE_SUB"};
	private static final ExpressionRef yearUnit		= new ExpressionRef(new LiteralValue(ValueType.STRING, "YEAR"));
	private static final ExpressionRef monthUnit	= new ExpressionRef(new LiteralValue(ValueType.STRING, "MONTH"));
	private static final ExpressionRef dayUnit		= new ExpressionRef(new LiteralValue(ValueType.STRING, "DAY"));
	private static final ExpressionRef hourUnit		= new ExpressionRef(new LiteralValue(ValueType.STRING, "HOUR"));
	private static final ExpressionRef minuteUnit	= new ExpressionRef(new LiteralValue(ValueType.STRING, "MINUTE"));
	private static final ExpressionRef secondUnit	= new ExpressionRef(new LiteralValue(ValueType.STRING, "SECOND"));
	private static final ExpressionRef negativeOne= new ExpressionRef(new LiteralValue(ValueType.NUMBER, "-1"));

	@Override
	public Expression rewrite(ColumnReference exp) throws Exception
	{
		FunctionExpression funcExp = (FunctionExpression) exp;
		ColumnList<ColumnReference> params = new ColumnList<ColumnReference>();

		// Any name not in subNames counts as addition, since canRewrite has already limited names
		// to the two lists.
		boolean isAdd = (StringUtil.indexOf(subNames, exp.getName()) == -1);
		if(funcExp.getArguments().get(1) instanceof ExpressionRef)
		{
			params.add(dayUnit);
			if(isAdd) params.add( funcExp.getArguments().get(1));
			else
			{
				// A plain subtracted amount is read with asInt(0) and negated into a new literal,
				// e.g. SUBDATE(d, 3) becomes DATEADD('DAY', -3, d).
				int count = funcExp.getArguments().get(1).getValue().asInt(0);
				count = -count;
				params.add( new ExpressionRef(new LiteralValue(ValueType.NUMBER, count+"")));
			}
			params.add(funcExp.getArguments().get(0));			
		}
		else
		{
			IntervalExpression intervalExp = (IntervalExpression) funcExp.getArguments().get(1);
			UnitExpression unitExp = intervalExp.getUnitExpression();			
			// Each of the six interval units maps to a shared string literal built once above.
			if(unitExp.getUnit() == IntervalUnit.YEAR)
				params.add(yearUnit);
			else if(unitExp.getUnit() == IntervalUnit.MONTH)
				params.add(monthUnit);
			else if(unitExp.getUnit() == IntervalUnit.DAY)
				params.add(dayUnit);
			else if(unitExp.getUnit() == IntervalUnit.HOUR)
				params.add(hourUnit);
			else if(unitExp.getUnit() == IntervalUnit.MINUTE)
				params.add(minuteUnit);
			else if(unitExp.getUnit() == IntervalUnit.SECOND)
				params.add(secondUnit);
			
			if(isAdd)
			{
				params.add(intervalExp.getAmount());
			}
			else
			{
				// make the interval negative
				DerivedTable expObj = new DerivedTable(Operator.MULTIPLY, negativeOne, intervalExp.getAmount());
				params.add( expObj);
			}
			params.add(funcExp.getArguments().get(0));
		}

		if(exp.hasAlias())
			return new FunctionExpression("DATEADD", funcExp.getAlias(), params);
		else
			return new FunctionExpression("DATEADD", params);
	}

	@Override
	public boolean canRewrite(ColumnReference exp)
	{
		if(!(exp instanceof FunctionExpression)) return false;
		FunctionExpression funcExp = (FunctionExpression) exp;
		return (-1 != StringUtil.indexOf(addNames, exp.getName()) ||
				-1 != StringUtil.indexOf(subNames, exp.getName())) &&
				2 == funcExp.getArguments().size() &&
				(funcExp.getArguments().get(1) instanceof ExpressionRef ||
					funcExp.getArguments().get(1) instanceof IntervalExpression);
	}

}
