/*
 * execute drives the work after calling prepare: fetchRecords posts a SELECT built from the
 * UPDATE's tables and WHERE and keeps the returned "results" records, buildUpdateXml patches them
 * through applyFieldValues and renames them, and the result is posted under the update SOAP
 * method. Response rows come back through onRow into the rows field, which execute turns into
 * output rows once send returns. The helpers below edit XmlNode trees by path, finding nested
 * elements by the longest matching path and ordering new elements by other:orderInPostdata.
 */
package TelraRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs an SQL UPDATE as two SOAP calls: it first fetches the matching records, then posts them
 * back with the SET values patched in. Each response row is collected through onRow.
 */
public class SoapUpdateCommand extends AdsRequestBase implements RequestHandler, RowListener
{	
	/**
	 * Collects rows given to onRow; execute passes this object as the listener to request.send and
	 * reads the list afterwards.
	 */
	private final Vector<SettingsMap> rows = new Vector<>();	
	@Override
	public String getDescription() { return ""; }
	
	@Override
	public void execute(RequestContext ctxt) throws ScalarFunctionException
	{
		prepare(ctxt);		
		
		// Only UPDATE statements are accepted; anything else fails before any request is sent.
		if(query.getStatementType() != StatementType.UPDATE) throw ApiExceptions.unsupported("The SQL statement '{0}' is not supported.", query.getSql());		
		// Each setting comes from the request input, with the result-set property passed to
		// ifEmpty as the fallback.
		String selectElementPath = StringUtil.ifEmpty(ctxt.getInput("relativeXPath"), resultSet.getProperty("OTHER:RELATIVEXPATH"));
		String soapMethod = StringUtil.ifEmpty(ctxt.getInput("selectSoapMethod"), resultSet.getProperty("OTHER:SELECTSOAPMETHOD")); 
		
		// The path template is formatted with the select method's name plus "Response"; the same
		// template is formatted again below with the update method's name.
		Vector<XmlNode> nodes = fetchRecords(soapMethod, StringUtil.format(selectElementPath, new String[] { soapMethod + "Response" }));
		
		String updateSoapMethod = StringUtil.ifEmpty(ctxt.getInput("updateSoapMethod"), resultSet.getProperty("OTHER:UPDATESOAPMETHOD"));
		String updateElementPath = StringUtil.format(selectElementPath, new String[] { updateSoapMethod + "Response" });
		
		// build request body
		String soapUrl = endpointUrl + resultMapper.getServiceName();
		// The column filters carry the SET values keyed by each column's other:orderInPostdata,
		// the key applyFieldValues looks up.
		String soapBody = buildUpdateXml(nodes, resultMapper.getColumnFilters());	
		XmlDocument xmlDom = AdsRequestBase.buildSoapRequest(version, networkCode, updateSoapMethod);	
		xmlDom.appendXml(updateSoapMethod, soapBody, false);
		String requestBody = xmlDom.toXml();
		
		header.set("url", soapUrl);
		// The repeat element for response rows is the update path with "results/" removed.
		header.set("repeatElementXpath", StringUtil.replace(updateElementPath, "results/", ""));	
		header.set("requesttype", "POST");
		header.set("postData", requestBody);
		
		request.send(new SoapResponseHandler(), header, this);	
		
		
		// On any returned row, a single "@affectedrows" row with the number of updated records is
		// written first. It is followed by each response row as its keys and then its values.
		if(rows.size() > 0)
		{
			request.getCurrentRow().reset(null);
			request.getCurrentRow().set("@affectedrows", String.valueOf(rows.size()));		
			request.commitRow();
			for(SettingsMap row : rows) {
				request.getCurrentRow().append(row.getKeys());
				request.getCurrentRow().append(row.getValues());		
				request.commitRow();
			}
		}
	}
	
	
	/**
	 * Posts a SELECT over the UPDATE's own tables and WHERE, sorted by id ascending, and returns
	 * the "results" record nodes, with "/rval" taken out of every path, ready to be edited and
	 * posted back.
	 */
	private Vector<XmlNode> fetchRecords(String soapMethod, String recordElementPath) throws ScalarFunctionException
	{
		// build request body
		String filterElement = StringUtil.ifEmpty(header.get("filter"), "filterStatement");
		SelectStatementNode queryNode = new SelectStatementNode(null);
		StatementNode from = query.getStatement();
		queryNode.setTables(from.getTables());
		queryNode.setWhere(from.getWhere());		
		ColumnList<OrderByItem> orderbyList = new ColumnList<>();
		orderbyList.add(new OrderByItem(new ColumnExpression("id"), SortDirection.Asc, false, false));        
        queryNode.setOrderBy(orderbyList);
        
        ResultMapper sql2SoapRequestBuilder = new ResultMapper(queryNode, columnMetadata, StatementType.SELECT);
		
		XmlDocument xmlDom = AdsRequestBase.buildSoapRequest(version, networkCode, soapMethod);
		sql2SoapRequestBuilder.init(xmlDom, soapMethod, filterElement);
		
		SettingsMap headerSelect = request.newSettings();    		
		StringUtil.copySettings(header, headerSelect, false);
		headerSelect.set("requesttype", "POST");
		headerSelect.set("url", endpointUrl + sql2SoapRequestBuilder.getServiceName());		
		// Every record fetched is updated, so the WHERE must reach the service whole.
		if(!sql2SoapRequestBuilder.getDeferredConditions().isEmpty())
			throw ApiExceptions.unsupported("The WHERE clause of this UPDATE can not be sent to the service: {0}", query.getSql());
		headerSelect.set("postData", sql2SoapRequestBuilder.buildQuery(null));
		headerSelect.set("repeatElementXPath", "!null");
		headerSelect.set("isUpdate", "true");	
		
		// retrieve available records
		SoapResponseHandler listener = new SoapResponseHandler();
		SettingsMap[] selectResultRows = request.fetchRows(listener, headerSelect);	
		// A fetch that returns no rows at all is an error; the whole reply is read from the first
		// row's "response" value.
		if(selectResultRows.length == 0) throw ApiExceptions.invalid("The SQL statement must not be empty.");
		String xml = selectResultRows[0].get("response");
		XmlNodeReader xmlReader = new XmlNodeReader();    	
		// Reading the record path without "/results/" yields the parent element, whose children
		// become the candidate records.
		Vector nodes = xmlReader.read(StringUtil.replace(recordElementPath, "/results/", ""), "xml", xml, true);
		if(nodes.size() > 0)
			nodes = ((XmlNode)nodes.get(0)).children;
		
		// Non-results children are removed in place, and i is stepped back so the element shifted
		// into slot i is not skipped.
		for(int i=0; i< nodes.size(); i++)
		{
			XmlNode node = (XmlNode)nodes.get(i);
			if(!StringUtil.equalsIgnoreCase(node.name, "results"))
			{
				nodes.removeElementAt(i);
				i--;
			}			
		}		
		
		// replacePath rewrites the path of each record and all its descendants, so the later path
		// comparisons in removeChildrenMatching and insertNodes see paths without "/rval".
		for(XmlNode node : (Vector<XmlNode>)nodes)
			replacePath(node, "/rval", "");
		return nodes;
	}


	/**
	 * Patches the SET values into the nodes, then serializes them, each "results" record renamed
	 * to the update element name.
	 */
	private String buildUpdateXml(Vector<XmlNode> nodes,
			Hashtable<String, ResultMapper.ColumnFilter> setColumnsIndex) throws ScalarFunctionException
	{    		
		applyFieldValues(nodes, setColumnsIndex);
		
		String updateElement = "";
		// Entity queries take the element name from the table property, other queries from the
		// updateElement header.
		if(isEntityQuery) updateElement = resultSet.getProperty("OTHER:UPDATEELEMENT");
		else
		{
			updateElement = header.get("updateElement");
		}
		// Falls back to the table name as the catalog spells it, with its first letter lowercased.
		if(StringUtil.isEmpty(updateElement))
		{
			// e.g. a title LineItem gives lineItem.
			updateElement = this.lowerFirst(resultSet.getTitle());
		}
		
		// Records are renamed in place, so the nodes passed in are changed as well.
		for(XmlNode node : nodes) node.name = updateElement;
		return XmlNodeWriter.write(nodes);
	}


	
	/**
	 * Walks the columns in order and applies only those named in SET, keyed by their
	 * other:orderInPostdata. The same number is passed to insertNodes to place the new elements.
	 */
	private void applyFieldValues(Vector<XmlNode> nodes, Hashtable<String, ResultMapper.ColumnFilter> setColumnsIndex)
			throws ScalarFunctionException
	{
		// i runs from 1 to size to read column i-1; columns are applied in metadata order, and
		// only those whose orderInPostdata key appears in SET.
		for(int i=1; i<=columnMetadata.size(); i++)
		{    			
			String key = String.valueOf(((TableMetadata) columnMetadata.get(i - 1)).getProperty("other:orderInPostdata"));
			if(!setColumnsIndex.containsKey(key))
				continue;
			
			ResultMapper.ColumnFilter setCol = setColumnsIndex.get(key); 			
			TableMetadata tableMetadata = setCol.column.getColumn();
			// Read-only and custom-field columns abort the update; nothing has been posted yet, so
			// edits already made to the nodes are simply discarded.
			if(tableMetadata.isReadOnly())
				throw ApiExceptions.create("Can not insert or modify readonly column {0}.", setCol.name);
			
			if(!StringUtil.isEmpty(tableMetadata.getProperty("OTHER:CUSTOMFIELDTYPE")))
				throw ApiExceptions.unsupported("Cannot update custom fields' values.");
			
			String fieldName = tableMetadata.getProperty("OTHER:REALNAME");
			// Without OTHER:REALNAME, the field name is the column name with its first letter
			// lowercased.
			if(StringUtil.isEmpty(fieldName)) fieldName = lowerFirst(tableMetadata.getColumnName());
			
			String fieldValue = setCol.column.getValue();				
    		
			String aggregateName = tableMetadata.getProperty("OTHER:AGGREGATE");
			// An explicit other:isarray decides; without it, a column with OTHER:DELIMITEDXPATH
			// counts as an array.
			boolean isArray = StringUtil.toBoolean(tableMetadata.getProperty("other:isarray"),
					!StringUtil.isEmpty(tableMetadata.getProperty("OTHER:DELIMITEDXPATH")));
			
			// thisXPath is where the value lives under each record: the aggregate element if one
			// is named, else the field itself.
			String thisXPath = "/" + (StringUtil.isEmpty(aggregateName) ? fieldName : aggregateName);
			String templateLeafXPath = trimPath(fieldName, false);
			
			
			// Date and timestamp values become nested XML; because aggregateName is set to the
			// leaf name when empty, these values always take the aggregate branch below.
			if(tableMetadata.getDataType() == Types.TIMESTAMP || tableMetadata.getDataType() == Types.DATE)  // date time
			{
				if(StringUtil.isEmpty(aggregateName)) aggregateName = templateLeafXPath;

				fieldValue = buildDateXml(templateLeafXPath, fieldValue, tableMetadata.getDataType());
			}
    		
			
			for(XmlNode node : nodes)
			{
				// remove existed node values
				String templateResultXPath = node.path + thisXPath;
				// Old values go first, or a record would carry both the old and the new elements.
				removeChildrenMatching(node, templateLeafXPath, templateResultXPath);				
    			
    			// prepare elements to insert
    			ArrayList<XmlNode> insertElements = new ArrayList<>();
    			if(isArray)  // e.g. a,b,c into <fieldName>a</fieldName><fieldName>b</fieldName><fieldName>c</fieldName>
    			{
    				String [] array = StringUtil.split(fieldValue, true, ",");
    				for(String v : array)
    				{
    					XmlNode element = new XmlNode(templateLeafXPath, v);
    					element.path = node.path + thisXPath;
    					insertElements.add(element);
    				}
    			}
    			else if(!StringUtil.isEmpty(aggregateName))
    			{
    				// The value is parsed as XML, wrapped in the leaf tag when its root differs,
    				// and the parsed element's paths are rebased under the record's aggregate
    				// element.
    				XmlNode element = (XmlNode)(new XmlNodeReader()).read("/" + templateLeafXPath,
    						"xml", wrapInTag(fieldValue, templateLeafXPath), false).get(0);
    				replacePath(element, element.path, node.path + "/" + aggregateName);
    				insertElements.add(element);    				
    			}
    			else  // single value: abc into <fieldName>abc</fieldName>
				{	    				
					XmlNode element = new XmlNode(templateLeafXPath, fieldValue);
					element.path = node.path + thisXPath;
					insertElements.add(element);
				}   			
				
				
				// insert node values
				insertNodes(node, insertElements, StringUtil.toInt(key));
    		}
    	}
	}

	
	/**
	 * Descends until the parent's path has exactly one segment fewer than the target path, moving
	 * each time into the child that findBestMatch picks, then keeps only the children not matching
	 * both that path and the given name. Index predicates such as [2] are ignored when comparing,
	 * and if no child matches on the way down the tree is left unchanged. The kept children go
	 * into a new Vector that replaces the old list.
	 */
	private void removeChildrenMatching(XmlNode fatherElement, String childElementName, String childElementXPath)
	{
		if(StringUtil.split(fatherElement.path, true, "/").length + 1 != StringUtil.split(childElementXPath, true, "/").length)
		{
			XmlNode joinedFather = findBestMatch(fatherElement.children, childElementXPath);
			if(joinedFather != null)
				removeChildrenMatching(joinedFather, childElementName, childElementXPath);
			return;
		}
		
		Vector vec = new Vector();
		for(XmlNode ele : fatherElement.children)
		{
			if(!(StringUtil.equalsIgnoreCase(stripIndexes(ele.path), stripIndexes(childElementXPath)) &&
					StringUtil.equalsIgnoreCase(ele.name, childElementName)))
			{
				vec.add(ele);
			}
		}
		fatherElement.children = vec;
	}


	/**
	 * Inserts the new elements before the first child whose field has a higher
	 * "other:orderInPostdata" than the column's, which preserves the order the service
	 * expects. Otherwise they go at the end.
	 */
	private void insertNodes(XmlNode node, ArrayList<XmlNode> insertElements, int fieldColIndex) throws ScalarFunctionException
	{
		Vector nodes = node.children;
		// A parent without children just receives the elements.
		if(nodes.size() == 0)
		{
			nodes.addAll(insertElements);
		}
		else
		{
			// The first element's path, with the trimPath prefix removed, names the parent the
			// elements belong under; if this node is not that parent, recursion moves into the
			// best-matching child, and with no match the elements are placed at this level.
			XmlNode first = insertElements.get(0);				
			String fullXPath = first.path;				
			String prefix = trimPath(fullXPath, true);				
			fullXPath = StringUtil.replace(fullXPath, prefix, "");
			
			if(!StringUtil.equalsIgnoreCase(node.path, fullXPath)) // descend into the nested element matching the path
			{
				XmlNode joinedNode = findBestMatch(node.children, fullXPath);
				if(joinedNode != null)
				{
					insertNodes(joinedNode, insertElements, fieldColIndex);
			        return;    				
				}
			}   			
			

			for(int i=0; i<nodes.size(); i++)    					
			{
				XmlNode child = (XmlNode) nodes.get(i);
				TableMetadata tableMetadata = findField(child);
				// Children that map to no column are passed over when looking for the insertion
				// point.
				if(tableMetadata == null) continue;
				
				if(StringUtil.toInt(tableMetadata.getProperty("other:orderInPostdata")) > fieldColIndex)
				{
					// insertAt returns a new Vector, so it must be assigned back to node.children.
					node.children = insertAt(nodes, insertElements, i);
			        return;    				
				}
			}    				

			nodes.addAll(insertElements);
		}
	}
	
	
	/**
	 * Produces <name><date><year/><month/><day/></date></name> with the parts DateTimeValue
	 * parsed, adding hour, minute and second after the date only for TIMESTAMP.
	 */
	private String buildDateXml(String eleName, String value, int dataType) throws ScalarFunctionException
	{
		DateTimeValue date = DateTimeValue.parse(value);
		String xml = "<" + eleName + ">"
				+ "<date>" 
				+ "<year>" + date.getYear() + "</year>"
				+ "<month>" + date.getMonth() + "</month>"
				+ "<day>" + date.getDay() + "</day>"
				+ "</date>";
    	if(dataType == Types.TIMESTAMP) {									
    		xml += "<hour>" + date.getHour() + "</hour>"
    				+ "<minute>" + date.getMinute() + "</minute>"
    				+ "<second>" + date.getSecond() + "</second>";
    	}
    	xml += "</" + eleName + ">";
		return xml;
	}
	

	/**
	 * Copies into a new list the items before index, then the inserted ones, then the rest; e.g.
	 * index 2 in [a,b,c] with [x] gives [a,b,x,c].
	 */
	private Vector<XmlNode> insertAt(Vector<XmlNode> vec, ArrayList<XmlNode> insert, int index)
	{
		Vector newVec = new Vector();
		for(int k=0; k<index; k++) newVec.add(vec.get(k));
		newVec.addAll(insert);
		for(int k=index; k<vec.size(); k++) newVec.add(vec.get(k));
		return newVec;
	}
	
	/**
	 * Applies the replacement to this node's path and then recursively to each descendant's.
	 */
	private void replacePath(XmlNode ele, String oldPath, String newPath)
	{
		ele.path = StringUtil.replace(ele.path, oldPath, newPath);		
		Vector nodes = ele.children;
		if(nodes.size()>0) {
			for(XmlNode child : (Vector<XmlNode>)nodes)
			{
				replacePath(child, oldPath, newPath);
			}    
		}    		
	}
	
	
	/**
	 * Picks the node whose path occurs in matchXPath and ends furthest into it; e.g. for /a/b/c,
	 * nodes /a/b and /a end at 4 and 2, so /a/b wins. On a tie the earlier node is kept, and null
	 * is returned when no path occurs.
	 */
	private XmlNode findBestMatch(Vector<XmlNode> nodes, String matchXPath)
	{
		XmlNode best = null;
		int maxIndex = -1;
		for(XmlNode node : nodes)
		{
			int index = matchXPath.indexOf(node.path);
			if(index == -1) continue;
			int fieldIndex = index + node.path.length();
			if(fieldIndex > maxIndex)
			{
				best = node;
				maxIndex = fieldIndex;
			}
		}
		return best;
	}
	
	/**
	 * Compares the element's normalized name with each column's leaf name and returns the first
	 * exact match; failing that, it returns the last column whose aggregate, or else real name,
	 * starts with that name followed by "/", so a container element maps to its nested field.
	 */
	private TableMetadata findField(XmlNode ele)
	{
		String fullXPath = StringUtil.normalize(ele.name);
		TableMetadata bestField = null;
		for(TableMetadata field : columnMetadata.getColumns())
		{		
			String realNode = trimPath(StringUtil.ifEmpty(field.getProperty("OTHER:REALNAME"), field.getColumnName()), false);
			String realNodePath = StringUtil.normalize(realNode);
	    	if(fullXPath.equals(realNodePath)) 
	    		return field;
	    	
	    	String template = StringUtil.ifEmpty(field.getProperty("OTHER:AGGREGATE"), field.getProperty("OTHER:REALNAME"));
	    	if(StringUtil.startsWith(template, fullXPath + "/", true))
	    		bestField = field;
		} return bestField;
	}  	
	
	/**
	 * Drops [n] predicates from each segment, e.g. a/b[2]/c becomes a/b/c; both sides of a
	 * comparison pass through here, so they stay comparable.
	 */
	private String stripIndexes(String xpath)
	{
		String[] parts = StringUtil.split(xpath, true, "/");
		for(int i = 0; i<parts.length; i++)
		{
			int index = parts[i].indexOf("[");
			if(index != -1)
				parts[i] = parts[i].substring(0, index);
		}
		return StringUtil.join("/", parts);
	}
	
	/**
	 * Returns the value unchanged when it parses as XML rooted at tag; otherwise, including when
	 * parsing fails, wraps it, e.g. 5 with tag qty becomes <qty>5</qty>.
	 */
	private String wrapInTag(String xml, String tag)
	{
		String ret = xml;
		try {
			XmlReader xmlDom = new XmlReader(request, xml);
			if(!xmlDom.getRootName().equals(tag)) {
				ret = "<" + tag + ">" + xml + "</" + tag + ">";
			}
		} catch (Exception e) {
			ret = "<" + tag + ">" + xml + "</" + tag + ">";
		}
	
		return ret;			
	}
	
	private String lowerFirst(String str)
	{
		return (str.substring(0,1)).toLowerCase() + str.substring(1);
	}

	@Override
	public void onRow(SettingsMap row) {
		rows.add(row);		
	}

}
