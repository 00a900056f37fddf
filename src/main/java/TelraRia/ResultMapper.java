/*
 * Turns a parsed SQL statement into a service request. getServiceName picks the service for the
 * table and, for SELECT and DELETE, builds WHERE text from the conditions that can be sent,
 * writing each compared value as a parameter into the XmlDocument given to init. INSERT and UPDATE
 * also map their assigned columns into ColumnFilter entries. Conditions that cannot be sent
 * collect in deferredConditions to be evaluated after the request. init must run before
 * buildQuery, and getServiceName must run before buildQuery, because only getServiceName fills
 * whereClause; clear drops the built state so the WHERE can be built again.
 */
package TelraRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ResultMapper {
	private final SqlStatement statement;
	/**
	 * Set by buildComparison to the compared value when the column is the id column.
	 */
	private  String filterId;
	/**
	 * Becomes true once a sent comparison uses an operator listed in its column's
	 * other:partialoperators; only clear sets it back to false.
	 */
	private   boolean hasPartialFilter;
	private  String whereClause;
	private   String basePath;
	/**
	 * Conditions, or whole AND/OR/NOT subtrees, that were not turned into request text. The list
	 * is public and shared with every caller of getDeferredConditions.
	 */
	public  final ArrayList<Expression> deferredConditions=new ArrayList<Expression>();
	private   XmlDocument writer;
	/**
	 * Holds one entry per sent comparison, pairing the left side's value with the compared value,
	 * in the order the comparisons were built.
	 */
	private final ArrayList<FilterEntry> valueFilters = new ArrayList<FilterEntry>();
	private final ColumnMetadata columnResolver;
	/**
	 * Fixed at construction. It decides whether parameters go under path/filterElement and whether
	 * buildQuery writes a query parameter.
	 */
	private  final boolean hasFilterStatement;
	private   Hashtable<String,String> serviceMap;
	/**
	 * Stays null until prepareColumns runs, which happens only for INSERT and UPDATE.
	 */
	private   Hashtable<String,ColumnFilter> columnsByKey;
	/**
	 * The next free slot in values[n]. It is also the suffix of each parameter key, so two
	 * comparisons on the same column get distinct keys such as status0 and status1.
	 */
	private  int valueIndex=0;
	private final StatementType statementType;

	public ResultMapper(final SqlStatement statement, final ColumnMetadata columnResolver, final StatementType statementType) {
		this.statement=statement;
		this.statementType =statementType;
		this.columnResolver=columnResolver;		
		// A null statement also has a filter statement, so init builds the filter-qualified base path and
		// buildQuery writes the query text.
		this.hasFilterStatement=statement==null||AdsRequestBase.isNotRolesPath(statement.getTableName());
		initServiceMap();
	}

	/**
	 * Returns an empty string for statement types other than SELECT, DELETE, INSERT and UPDATE,
	 * without building anything. For a table missing from serviceMap it returns null after the
	 * conditions are built.
	 */
	public String getServiceName ()  throws ApiException
	{
		if( this.statementType ==StatementType.SELECT || this.statementType ==StatementType.DELETE) buildWhere();
		else if( this.statementType ==StatementType.INSERT || this.statementType ==StatementType.UPDATE) prepareColumns(this.statementType );
		else return "";// not supported.
		return this.serviceMap .get(StringUtil.normalize(this.statement.getTableName()));
	}

	/**
	 * Leaves whereClause untouched when there is no WHERE. A WHERE whose conditions are all
	 * deferred sets it to null.
	 */
	private  void buildWhere ()  throws ApiException
	{
		if (this.statement.getWhere()!=null)
		this.whereClause = buildCondition( this.statement.getWhere(),false) ;
	}

	/**
	 * For each assigned column, the literal is read into a ColumnValue and the column metadata is
	 * resolved through columnResolver. Entries are keyed by the column's other:orderInPostdata
	 * property, so a later column with the same key replaces an earlier one, and a missing
	 * property fails because Hashtable rejects null keys.
	 */
	private  void prepareColumns (StatementType statementType)  throws ApiException
	{
		buildWhere(); 
		this.columnsByKey= new Hashtable<String,ColumnFilter>();
		ColumnValue columnValue;
		String columnName, orderInPostdata;
		int customFieldCount=0;

		for( ColumnReference cr: this.statement.getColumns())
		{
			columnValue= new ColumnValue();					
			ReportUtil.readValue((ExpressionRef)cr.getExpression(), columnValue);

			columnName=cr.getName();
			columnValue.column=this.columnResolver .getColumn(columnName);

			// The property is read as a boolean that counts as false when it is absent.
			if ( statementType ==StatementType.UPDATE && StringUtil.toBoolean(columnValue.column .getProperty("OTHER:ISNOTUPDATABLE"),false) ) throw ApiExceptions.create("Column {0} can not be updated.",columnName);
			orderInPostdata=columnValue.column .getProperty("other:orderInPostdata");

			// The counter throws on the second column that has a custom field type. For example,
			// two custom-field columns in one UPDATE fail even if every other column is valid.
			if(!StringUtil.isEmpty( columnValue.column.getProperty("OTHER:CUSTOMFIELDTYPE"))) {
				customFieldCount++;
				if(customFieldCount >1) throw ApiExceptions.create("Cannot INSERT/UPDATE more than 1 custom field at a time.");
			}
			this.columnsByKey.put(orderInPostdata, new ColumnFilter (columnName,columnValue,ComparisonOperator.EQUAL,LogicalOperator.Unknown));
		}
	}

	/**
	 * Throws on the first ORDER BY item that is not a plain column or that the service does not
	 * hold. It never returns false.
	 */
	public boolean checkOrderBy (OrderedQuery element) throws ApiException
	{
		for( OrderItem item:element.getOrderItems())
			if (!(item.getExpression() instanceof ColumnExpression))  throw ApiExceptions.create("Functions are not supported in order by.");
			else if (!isServiceColumn(item.getExpression())) throw ApiExceptions.create("Only columns of the table are ordered by the service.");
		return true;
	}

	/**
	 * Returns the text that can be sent for the expression, or null when nothing of it can be
	 * sent. Anything left out is added to deferredConditions. hasNot carries a pending negation
	 * down to the leaves, so the text never needs a NOT wrapper around a group.
	 */
	public String buildCondition(final Expression expression,boolean hasNot) throws ApiException{
		final StringBuilder result=new StringBuilder();	
		if(expression instanceof LogicalPredicate){
			final LogicalPredicate predicate=(LogicalPredicate)expression;
			result.append("(");
			// The size is recorded before recursing so that an OR with an unsendable side can
			// remove whatever its operands deferred and defer itself whole instead.
			final int deferredBefore=deferredConditions.size();
			String left=buildCondition(predicate.getLeft(),hasNot);
			String right=buildCondition(predicate.getRight(),hasNot);
			LogicalOperator logicalOperator=predicate.getOperator();
			// Under NOT, AND and OR swap: NOT (a AND b) is (NOT a OR NOT b).
			if(hasNot&&logicalOperator!=LogicalOperator.Unknown) logicalOperator=logicalOperator==LogicalOperator.And?LogicalOperator.Or:LogicalOperator.And;
			if(logicalOperator==LogicalOperator.And){
				// Under AND, a side that could not be sent is dropped because it is still checked
				// after the request. For example, a sent left side "x = :x0" with a deferred right
				// side yields "(x = :x0)".
				if (left==null&&right==null) return null;
				else if(left==null) result.append(right);
				else if(right==null) result.append(left);
				else result.append(left).append(" AND ").append(right);
			}
			else if(logicalOperator==LogicalOperator.Or){
				// For OR a null side makes the whole disjunction null: sending only one branch
				// would filter out rows the other branch matches. The driver then checks the whole
				// disjunction, not only the leaves it could not send.
				if (left==null||right==null) {
					deferredConditions.subList(deferredBefore,deferredConditions.size()).clear();
					deferredConditions.add(expression);
					return null;
				}				
				else result.append(left).append(" OR ").append(right);
			} 
			else return null;
			result.append(")");
		}
		else if(expression instanceof NotPredicate){
			NotPredicate notExp=(NotPredicate)expression;
			// The operand is built with negation flipped, and no NOT wrapper is emitted here. What
			// the operand could not send is checked by the driver as the whole NOT condition.
			final int deferredBefore=deferredConditions.size();
			String resultExp=buildCondition(notExp.getOperand(),!hasNot);
			// Example: in NOT (a OR b) with b deferred, the OR turns into an AND under negation,
			// so only the negated a is sent and b is deferred. This step then replaces b with the
			// whole NOT expression, so the driver checks NOT (a OR b) in full.
			if(deferredConditions.size()>deferredBefore){
				deferredConditions.subList(deferredBefore,deferredConditions.size()).clear();
				deferredConditions.add(expression);
			}
			if(resultExp!=null){
				result.append(resultExp);
			}
		} else if (expression instanceof ComparisonPredicate){
			ComparisonPredicate comparison=(ComparisonPredicate)expression;
			// A comparison is never sent. What gets deferred is the predicate's condition, not the
			// predicate itself.
			deferredConditions.add(comparison.getCondition());
			return null;
		}
		else if(expression instanceof DeferredPredicate) {
			deferredConditions.add(expression);
			return null;
		}
		else if(expression instanceof BetweenPredicate){
			final BetweenPredicate predicate=(BetweenPredicate)expression;
			ColumnValue left=new ColumnValue();
			ColumnValue right=new ColumnValue();
			ComparisonOperator operator=predicate.getOperator(); 

			// When the predicate passes canPushDown it becomes comparison text. Otherwise it is
			// deferred, falls through to the end and yields null.
			if(canPushDown( predicate, left, right, operator, hasNot))
			{
				if( this.supportsPartialOperator( left.getColumn(),operator)) this.hasPartialFilter=true;
				return this.buildComparison (left, operator,right,hasNot) ;
			} else deferredConditions.add(expression);
		}else{
			// Everything else is evaluated after the request.
			deferredConditions.add(expression);
		}
		// An empty builder means nothing was sent, for example a deferred predicate or a NOT whose
		// operand was entirely deferred, so null is returned instead of "".
		return result.length()==0?null:result.toString();
	}

	/**
	 * Writes one values[n] entry and returns its text. Example: a column named status with EQUAL,
	 * the value ACTIVE and valueIndex 0 writes status0 at values[0]/key and ACTIVE at
	 * values[0]/value/value (with xsi:type taken from other:filtertype), and returns "status =
	 * :status0".
	 */
	private String buildComparison(ColumnValue left, ComparisonOperator operator,ColumnValue value,boolean hasNot) throws ApiException {
		String columnName;
		String path;
		
		if( left.column .isIdColumn() )
		{
			filterId=value.getValue();
			// For the id column, the value is also kept in filterId and the left side's key is set
			// to "id".
			left.key="id";
		}

		valueFilters.add( new FilterEntry(left.getValue(),value.getValue() ));

		TableMetadata column=left.getColumn(); 
		columnName=StringUtil.normalize(column.getColumnName()); 
		// Only the last segment of a path-like name is kept, so a/b/c becomes c.
		if(columnName.contains("/")){
			String [] split=StringUtil.split(columnName, "/");
			columnName=split[split.length-1];
		}
		int columnType=column.getDataType();
		
		// Date-time columns compared for (in)equality are expanded into ranges.
		if(columnType==Types.TIMESTAMP && (operator==ComparisonOperator.EQUAL||operator==ComparisonOperator.NOT_EQUAL||operator==ComparisonOperator.IN||operator==ComparisonOperator.NOT_IN)) {
			// The date-time value is not written here; buildMultiValue rebuilds it as range
			// comparisons, and each of those takes its own values[n] slot when it is sent.
			return buildMultiValue(columnName,operator,value,hasNot);
		}
		StringBuilder sb=new StringBuilder();
		// operatorSql gives the same text for IN, NOT_IN and LIKE whatever the negation, so
		// negation is applied here as a prefix. NOT_IN without negation and IN or LIKE under
		// negation become "NOT col ...", while NOT_IN under negation is sent as a plain IN.
		if((!hasNot&&operator==ComparisonOperator.NOT_IN)||(hasNot&& (operator==ComparisonOperator.IN||operator==ComparisonOperator.LIKE)) ) sb.append("NOT ");
		sb.append(columnName); 
		// A date-time at most is sent as before the next unit (addFilterValue shifts the date), so NOT gives at least.
		sb.append(operatorSql(columnType==Types.TIMESTAMP&&operator==ComparisonOperator.SMALLER_EQUAL?ComparisonOperator.SMALLER:operator,hasNot));
		
		// IS and IS NOT comparisons against NULL write no parameter and do not use up a
		// valueIndex.
		if( value.getType ()==ReportUtil.ValueType.NULL )  return sb.toString();
		

		String index="["+valueIndex+"]";
		String keyName=columnName+valueIndex;
		setParam("values"+index+"/key", keyName);
		valueIndex++;

		// A list is written as a SetValue, with element i at values[n]/value/values[i]/value. For
		// example, ('A','B') on status0 sends "status IN (:status0)".
		if( value.getType ()==ReportUtil.ValueType.LIST) {
			setParam("values"+index+"/value@xsi:type", "SetValue");
			path="values"+index+"/value/values";
			List<String> valueList=value.getValues();
			for(int i=0;i<valueList.size();i++){
				addFilterValue(column, operator, valueList.get(i), path+"["+i+"]");
			}
			sb.append("(").append(":").append(keyName).append(")");
		}
		else
		{
			path="values"+index+"/value";
			addFilterValue(column,operator,value.getValue(),path);
			sb.append(":").append(keyName);
		}
		return sb.toString();		
	}

	private void addFilterValue (TableMetadata column, ComparisonOperator operator, String cellValue, String path )  throws ApiException
	{
		setParam(path+"@xsi:type", column.getProperty("other:filtertype"));
		// Date-time values are written in the request's date format.
		if(column.getDataType()==Types.TIMESTAMP){
			final DateValue date=DateValue.parse(cellValue);
			// For SMALLER_EQUAL the date is moved forward by one unit before formatting; buildComparison writes < for it.
			if(operator==ComparisonOperator.SMALLER_EQUAL) date.add(1);
			cellValue=date.format("yyyy-MM-dd'T'HH:mm:sszzz");
		}
		setParam(path+"/value", cellValue);
	}

	/**
	 * Example: EQUAL on a date D becomes (col >= D AND col < D+1), and IN (D1, D2) joins two such
	 * ranges with OR. NOT_EQUAL D becomes (col < D OR col >= D+1), and several values join their
	 * ranges with AND. The result is built again by buildCondition with the same hasNot, so each
	 * bound must pass canPushDown on its own.
	 */
	private String buildMultiValue(String columnName,ComparisonOperator operator, ColumnValue constant, boolean hasNot) throws ApiException{
		// Each date value becomes a range from the value up to the next one.
		Predicate result=null;
		ColumnExpression columnLeftSide=new ColumnExpression(columnName); 
		ExpressionRef rightSide;

		List<String> values=constant.getValues();
		// A single value with no list is treated as a one-element list.
		if(values==null){
			values=new ArrayList<String>();
			values.add(constant.getValue());
		}

		// Negated operators select everything outside each range.
		final boolean hasControlNot=(operator==ComparisonOperator.NOT_EQUAL||operator==ComparisonOperator.NOT_IN);

		Predicate startControl,endControl,between;
		for(String value:values){
			DateValue date=DateValue.parse(value);
			if(hasControlNot){ 
				rightSide=new ExpressionRef(ValueType.STRING,date.format("yyyy-MM-dd'T'HH:mm:sszzz")); 
				startControl=new BetweenPredicate(columnLeftSide, ComparisonOperator.SMALLER, rightSide);				

				date.add(1); // end of the range
				rightSide=new ExpressionRef(ValueType.STRING,date.format("yyyy-MM-dd'T'HH:mm:sszzz"));
				endControl=new BetweenPredicate(columnLeftSide, ComparisonOperator.BIGGER_EQUAL, rightSide);
				between=new LogicalPredicate(startControl,LogicalOperator.Or,endControl);
				result=combine(result,LogicalOperator.And,between);

			} else{
				rightSide=new ExpressionRef(ValueType.STRING,date.format("yyyy-MM-dd'T'HH:mm:sszzz")); 
				startControl=new BetweenPredicate(columnLeftSide, ComparisonOperator.BIGGER_EQUAL, rightSide);

				date.add(1); // end of the range
				rightSide=new ExpressionRef(ValueType.STRING,date.format("yyyy-MM-dd'T'HH:mm:sszzz"));
				endControl=new BetweenPredicate(columnLeftSide, ComparisonOperator.SMALLER, rightSide);
				between=new LogicalPredicate(startControl,LogicalOperator.And,endControl);
				result=combine(result,LogicalOperator.Or,between);
			}
		}
		return buildCondition(result,hasNot);
	}

	/**
	 * Each check that fails leaves the predicate deferred. The checks are that the column resolves
	 * through OTHER:REALNAME and is filterable, that it is not a custom field, and that its
	 * supported operators include this one. Some operators are never sent, and LIKE is not sent on
	 * date-time columns.
	 */
	private boolean canPushDown(BetweenPredicate predicate,ColumnValue left, ColumnValue right,ComparisonOperator operator, boolean hasNot) throws ApiException {
		if( ! ReportUtil.resolveComparison(predicate, left, right, this.columnResolver, operator,"OTHER:REALNAME")) return false;
		if( StringUtil.isEmpty ( left.column .getProperty("other:filtertype")) && !StringUtil.toBoolean(left.column.getProperty("IsPseudoColumn"),false)) return false;
		if( ! StringUtil.isEmpty (left.column .getProperty("OTHER:CUSTOMFIELDTYPE" ))) return false;
		if( ! ReportUtil.containsOperator( left.getColumn().getProperty("other:supportedoperators"),operator)) return false;
		if( operator==ComparisonOperator.NONE || operator==ComparisonOperator.FALSE || operator==ComparisonOperator.TRUE || operator==ComparisonOperator.CONTAINS || operator==ComparisonOperator.CUSTOM) return false;
		if( operator==ComparisonOperator.LIKE && left.column.getDataType () ==Types.TIMESTAMP) return false; // LIKE is not pushed down for date-time columns.
		// For columns with a value set, only the forms whose sent text ends up as =, IN, IS NULL
		// or IS NOT NULL are allowed. For example, EQUAL is refused under negation, while
		// NOT_EQUAL under negation is accepted and sent as =.
		if( hasValueSet( left.column )&&!supportsOperator(operator,hasNot)) return false;
		return true;				
	}

	private static boolean hasValueSet(TableMetadata column)
	{
		// A column counts as having a value set when either of the two properties is non-empty.
		return  ! StringUtil.isEmpty (column.getProperty("info:value")) || ! StringUtil.isEmpty (column.getProperty("values" ));
	}

	private static boolean supportsOperator(ComparisonOperator operator,boolean hasControlNot)
	{
		switch(operator){
		case IN: return !hasControlNot;
		case IS : return true;
		case IS_NOT : return true;
		case NOT_IN : return hasControlNot;
		case EQUAL:return !hasControlNot;
		case NOT_EQUAL: return hasControlNot;
		default:return false;
		}
	}


	private static boolean supportsPartialOperator(TableMetadata column,ComparisonOperator operator)
	{
		String operators=column.getProperty("other:partialoperators");
		return  ! StringUtil.isEmpty (operators)&& ReportUtil.containsOperator(operators,operator );
	}

	/**
	 * Maps each operator to its SQL text, flipping it under negation. For example, BIGGER under
	 * NOT gives " <= ". Operators not listed are treated as equality.
	 */
	private String operatorSql(ComparisonOperator operator, boolean hasNot) {
		switch(operator){
		case EQUAL:return hasNot?operatorSql(ComparisonOperator.NOT_EQUAL,false):" = ";
		case NOT_EQUAL:return hasNot?operatorSql(ComparisonOperator.EQUAL,false):" != ";
		case IS : return hasNot?operatorSql(ComparisonOperator.IS_NOT,false):" IS NULL";
		case IS_NOT : return hasNot?operatorSql(ComparisonOperator.IS,false):" IS NOT NULL";
		case BIGGER:return hasNot?operatorSql(ComparisonOperator.SMALLER_EQUAL,false):" > ";
		case BIGGER_EQUAL:return hasNot?operatorSql(ComparisonOperator.SMALLER,false):" >= ";
		case IN:
		case NOT_IN : return " IN ";
		case LIKE : return " LIKE ";
		case SMALLER : return hasNot?operatorSql(ComparisonOperator.BIGGER_EQUAL,false):" < "; 
		case SMALLER_EQUAL:return hasNot?operatorSql(ComparisonOperator.BIGGER,false):" <= ";
		default:return hasNot?operatorSql(ComparisonOperator.NOT_EQUAL,false):" = ";
		}
	}

	/**
	 * Null-tolerant join. Folding ranges with it starts from null and builds a left-nested chain.
	 */
	private static Predicate combine(Predicate firstExpression,LogicalOperator operator,Predicate secondExpression){
		if(firstExpression==null)return secondExpression;
		else if(secondExpression==null) return firstExpression;
		else return new LogicalPredicate(firstExpression, operator, secondExpression);
	}

	/**
	 * Example: with whereClause "(a = :a0)", an ORDER BY of name ascending and the limit "LIMIT
	 * 100 OFFSET 0", the query parameter becomes "WHERE (a = :a0) ORDER BY name ASC LIMIT 100
	 * OFFSET 0". Without a filter statement, only the document built so far is returned. The
	 * writer from init is required.
	 */
	public String buildQuery(String limitClause) throws ApiException {
		if( this.hasFilterStatement)
		{
			String query=StringUtil.valueOrDefault(this.whereClause,"");
			if(!StringUtil.isEmpty(query)) query="WHERE "+query;
			String orderby="";
			if(this.statement instanceof SelectList) orderby= this.buildOrderBy ( (SelectList )this. statement);
			this.setParam("query",joinNonEmpty(" ", query, orderby, limitClause)); 
		}
		return this.writer .toXml();
	}

	public String buildOrderBy (SelectList orderby)
	{
		// Items that are not plain service columns are skipped rather than rejected, which is what
		// checkOrderBy does instead. When none remain, the result is "".
		if(orderby==null||orderby.getOrderItems().size ()==0) return "";
		StringBuilder sb=new StringBuilder();
		sb.append("ORDER BY ");
		String columnName,direction;

		for( int i=0; i<orderby.getOrderItems().size (); ++i)
		{
			OrderItem orderItem=orderby.getOrderItems().get (i);
			// Only columns the service holds are written (not select aliases or custom fields), separated by ", ".
			if(!(orderItem.getExpression() instanceof ColumnExpression)) continue;
			if(!isServiceColumn(orderItem.getExpression())) continue;
			columnName=StringUtil.normalize (((ColumnExpression)orderItem.getExpression()).getName());
			direction=orderItem.getDirection()==SortDirection.Asc?"ASC":"DESC";
			// The separator is added only after the first written column, judged by whether
			// anything follows the "ORDER BY " prefix.
			if( sb.length()>"ORDER BY ".length()) sb.append (", ");
			sb.append (columnName).append (" ").append (direction);
		}
		return sb.length()>"ORDER BY ".length()?sb.toString():"";
	}	

	/**
	 * The start comes from rows@next, with offset as the default. Example: with PageSize 100,
	 * offset 20 and limit 50, the first page is "LIMIT 50 OFFSET 20"; with rows@next at 60, the
	 * next page is min(100, 20+50-60) = 10, giving "LIMIT 10 OFFSET 60". Without a positive limit,
	 * every page asks for PageSize rows.
	 */
	protected String buildLimitClause(final RequestContext state, SettingsMap settings, OrderedQuery request) throws ApiException {
		final int pagesize=StringUtil.toInt(settings.get("PageSize"));		
		final int offset=request==null?0:Math.max(request.getOffset(),0);
		final int limit=request==null?-1:request.getLimit();
		final int startIndex=StringUtil.toInt(state.getInput("rows@next"),offset);
		return "LIMIT "+(limit>0?Math.min(pagesize,offset+limit-startIndex):pagesize)+" OFFSET "+startIndex; 
	}
	
	/** A column of the table that the service holds: custom-field columns are ordered by the driver. */
	private boolean isServiceColumn(Expression e) {
		// Callers check for a ColumnExpression before this cast. Without a columnResolver, no
		// column counts as held.
		TableMetadata column=this.columnResolver==null?null:this.columnResolver.getColumn(((ColumnExpression)e).getName());
		return column!=null&&StringUtil.isEmpty(column.getProperty("OTHER:CUSTOMFIELDTYPE"));
	}

	/**
	 * Empty items are skipped, so a missing WHERE or ORDER BY leaves no doubled spaces.
	 */
	private static String joinNonEmpty(final String separator,final String...values){
		final StringBuilder result=new StringBuilder();
		for(final String item:values){
			if(!StringUtil.isEmpty(item)){
				if(result.length()>0)result.append(separator);
				result.append(item);
			}
		}
		return result.toString();
	}	

	/**
	 * Keys are normalized table names. Both users and roles map to the same service, as do the two
	 * custom targeting tables.
	 */
	public void initServiceMap()
	{
		this.serviceMap= new Hashtable<String,String>();
		this.serviceMap.put("companies", "CompanyService");
		this.serviceMap.put("contacts", "ContactService");
		this.serviceMap.put("creatives", "CreativeService");
		this.serviceMap.put("customfields", "CustomFieldService");
		this.serviceMap.put("customtargetingkeys", "CustomTargetingService");
		this.serviceMap.put("customtargetingvalues", "CustomTargetingService");
		this.serviceMap.put("inventories", "InventoryService");
		this.serviceMap.put("labels", "LabelService");
		this.serviceMap.put("lineitems", "LineItemService");
		this.serviceMap.put("lineitemcreativeassociations", "LineItemCreativeAssociationService");
		this.serviceMap.put("mobileapplications", "MobileApplicationService");
		this.serviceMap.put("orders", "OrderService");
		this.serviceMap.put("placements", "PlacementService");
		this.serviceMap.put("proposals", "ProposalService");
		this.serviceMap.put("proposallineitems", "ProposalLineItemService");
		this.serviceMap.put("users", "UserService");
		this.serviceMap.put("roles", "UserService");
	}

	/**
	 * With a filter statement, every parameter goes under path/filterElement, and SELECT writes an
	 * empty query element up front. Otherwise, parameters go directly under path.
	 */
	public void init(XmlDocument writer, String path, String filterElement) {
	
		this.writer = writer;
		if (hasFilterStatement )
		{
			this.basePath =  path + "/" + filterElement;
			if(this.statementType ==StatementType.SELECT) this.writer .setValue(this.basePath + "/query", "") ;
		} 
		else 
			this.basePath = path;
	}
	
	private void setParam(String key, String value)
	{
		// Without a writer, parameters are dropped without an error.
		if( this.writer !=null) this.writer .setValue(this.basePath + "/" + key,value);
	}

	/**
	 * These getters return the live collections. getColumnFilters returns null until an INSERT or
	 * UPDATE has run prepareColumns.
	 */
	public ArrayList<FilterEntry> getValueFilters() {return this.valueFilters;}
	public boolean hasPartialFilter()  {return this.hasPartialFilter;}
	public Hashtable<String,ColumnFilter> getColumnFilters() { return columnsByKey; }
	public ArrayList<Expression> getDeferredConditions()  { return this.deferredConditions;}

	/** Forgets the WHERE clause and values built so far, so the statement's WHERE is read anew. */
	public void clear() {
		this.whereClause=null;
		this.valueFilters.clear();
		this.deferredConditions.clear();
		this.hasPartialFilter=false;
		// Restarting the index means the next build reuses the same parameter keys from values[0].
		// columnsByKey, filterId and the writer are kept.
		this.valueIndex=0;
	}

	/** The column = value conditions of the top-level AND chain of the statement's WHERE (a report's date inputs). */
	public ArrayList<NameValue> getCriteria() {
		ArrayList<NameValue> criteria=new ArrayList<NameValue>();
		for (java.util.Map.Entry<String,String> e: SqlEngine.equalities(this.statement.getWhere()).entrySet()) criteria.add(new NameValue(e.getKey(),e.getValue()));
		return criteria;
	}

	/**
	 * A column assigned by INSERT or UPDATE, together with its value. prepareColumns always passes
	 * EQUAL and an Unknown logical operator.
	 */
	public static class ColumnFilter
	{
		public String name,sqlText; // For INSERT and UPDATE operation, field name is used.
		public ColumnValue column; 
		public ComparisonOperator operator;

		public ColumnFilter (String name,ColumnValue columnValue, ComparisonOperator operator,LogicalOperator logicalOperator)
		{
			this.name=name;
			this.column=columnValue;
			this.operator =operator; 
			// The SQL text comes from a LogicalPredicate that has no operands and only the given
			// logical operator.
			this.sqlText =ReportUtil.toSql (new LogicalPredicate( null, logicalOperator, null));
		}
	}
}
