package TelraRia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Metadata helpers of the operations: the table properties, columns and page state of the table
 * a request runs for.
 */
public final class ReportUtil {
  private ReportUtil() {
  }

  /** The request runs the report operation (doubleclickfpadoGenerateReport). */
  public static boolean isReport(RequestContext ctx) {
    // A missing "op" compares as unequal, so it gives false.
    return "doubleclickfpadoGenerateReport".equalsIgnoreCase((String)ctx.getParam("op"));
  }

  /**
   * The table properties of a table, or of the table the request runs for when given statement text.
   *
   * @param name the table name or the statement text
   * @param report the table is a report
   */
  public static Pager createPager(RequestContext ctx, String name, boolean report) throws ApiException {
    return ScriptEngine.getPager((ConnectionConfig)ctx.getParam("connection"), tableOf(ctx, name));
  }

  /** The columns of a table, or of the table the request runs for when given statement text. */
  public static ColumnMetadata getColumnMetadata(RequestContext ctx, String name) throws ApiException {
    return ScriptEngine.getColumnMetadata((ConnectionConfig)ctx.getParam("connection"), tableOf(ctx, name));
  }

  /** The columns of a table, view or procedure. */
  public static ColumnMetadata loadColumnMetadata(ConnectionConfig connection, String tableName) throws ApiException {
    return ScriptEngine.getColumnMetadata(connection, tableName);
  }

  /** The state the statement keeps across its page requests. */
  public static StateStore getState(RequestContext ctx) {
    return (StateStore)ctx.getAttribute("StateStore");
  }

  /** The name when it is a single word (a table name), else the table the request runs for. */
  private static String tableOf(RequestContext ctx, String name) {
    // A trimmed name with no space is a table name. Text with a space is statement text and gives
    // way to the request's name, e.g. "Orders" stays Orders and "SELECT * FROM Orders" gives the
    // request name. The name must be non-null when the request has no name.
    boolean tableName = !StringUtil.isEmpty(name) && name.trim().indexOf(' ') < 0;
    return tableName || StringUtil.isEmpty(ctx.getRequestName()) ? name.trim() : ctx.getRequestName();
  }

  /**
   * When the column has the property (its element path below the row element), registers that path
   * under pathsKey (after the repeat path) and the column name under namesKey, so the response reader
   * gives the column the element's XML.
   */
  public static void registerAggregate(TableMetadata column, SettingsMap header, String property, String pathsKey,
      String namesKey, String repeatPath) {
    // A column without the property registers nothing.
    String path = column.getProperty(property);
    if (StringUtil.isEmpty(path)) {
      return;
    }
    // A slash is added only when the repeat path lacks one, e.g. "rows/row" and "id" give
    // "rows/row/id", and "rows/row/" gives the same.
    header.set(pathsKey, (repeatPath.endsWith("/") ? repeatPath : repeatPath + "/") + path);
    header.set(namesKey, column.getColumnName());
  }

  /** The column properties a report schema keeps, as its attributes are spelt. */
  private static final String[] SCHEMA_PROPERTIES = {"other:internaltype", "other:realName", "other:customId",
      "other:OLAPType", "other:selectXPath", "other:customDateFilter"};

  /**
   * The text of a table script for the pager and columns: rsb:info (the pager's properties, one
   * attr per column and one input per pseudo column) and a block per operation given.
   *
   * @param selectOp the operation of the GET block
   * @param insertOp the operation of the POST block, or null
   * @param updateOp the operation of the MERGE block, or null
   * @param deleteOp the operation of the DELETE block, or null
   * @param description the table's description, or null
   * @param hidden the table is left out of metadata listings
   */
  public static String buildSchema(Pager pager, TableMetadata[] columns, SettingsMap settings, String selectOp,
      String insertOp, String updateOp, String deleteOp, String description, boolean hidden) {
    StringBuilder sb = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n");
    sb.append("  <rsb:info title=\"").append(XmlUtil.escape(pager.getTableName())).append('"');
    if (description != null) sb.append(" description=\"").append(XmlUtil.escape(description)).append('"');
    if (hidden) sb.append(" other:ishidden=\"true\"");
    for (String name : pager.getPropertyNames()) {
      sb.append(' ').append(name).append("=\"").append(XmlUtil.escape(pager.getProperty(name))).append('"');
    }
    sb.append(">\n");
    for (TableMetadata c : columns) {
      // Pseudo columns are written as input elements, so they are statement inputs rather than
      // result attributes.
      boolean pseudo = StringUtil.toBoolean(c.getProperty("other:ispseudocolumn"), false);
      sb.append(pseudo ? "    <input" : "    <attr").append(" name=\"").append(XmlUtil.escape(c.getColumnName()))
          .append("\" xs:type=\"").append(c.getTypeName()).append('"');
      // Only non-empty properties are written, in SCHEMA_PROPERTIES order.
      for (String p : SCHEMA_PROPERTIES) {
        if (!StringUtil.isEmpty(c.getProperty(p))) sb.append(' ').append(p).append("=\"").append(XmlUtil.escape(c.getProperty(p))).append('"');
      }
      if (!StringUtil.isEmpty(c.getDescription())) sb.append(" desc=\"").append(XmlUtil.escape(c.getDescription())).append('"');
      sb.append(" />\n");
    }
    sb.append("  </rsb:info>\n");
    // Blocks are written in GET, POST, MERGE, DELETE order; an operation given as null writes no
    // block.
    String[][] blocks = {{"GET", selectOp}, {"POST", insertOp}, {"MERGE", updateOp}, {"DELETE", deleteOp}};
    for (String[] b : blocks) {
      if (b[1] == null) continue;
      // Each block calls its operation and pushes every output item as a result row.
      sb.append("  <rsb:script method=\"").append(b[0]).append("\">\n    <rsb:call op=\"").append(b[1])
          .append("\" out=\"toout\">\n      <rsb:push item=\"toout\" />\n    </rsb:call>\n  </rsb:script>\n");
    }
    return sb.append("</rsb:script>\n").toString();
  }

  /** ENTITYTABLES.properties: the table properties of the entity tables the catalog lacks. */
  private static Properties entityTables;

  private static synchronized Properties entityTables() throws ApiException {
    // Loaded once and kept. The lock keeps concurrent first calls from loading twice. A missing
    // resource yields a null stream, whose load throws NullPointerException; that failure keeps
    // nothing, so the next call tries again.
    if (entityTables == null) {
      Properties p = new Properties();
      try (InputStream in = ReportUtil.class.getResourceAsStream("ENTITYTABLES.properties")) {
        p.load(in);
      } catch (IOException | NullPointerException e) {
        throw ApiExceptions.create("The entity table properties could not be read: {0}", String.valueOf(e));
      }
      entityTables = p;
    }
    return entityTables;
  }

  /** The entity tables the catalog lacks (Creatives, LineItems, Orders), sorted. */
  public static List<String> entityTableNames() throws ApiException {
    TreeSet<String> names = new TreeSet<String>();
    for (String key : entityTables().stringPropertyNames()) {
      // Keys have the form Table.property, and the table is the text before the first dot, e.g.
      // "Orders.x" gives Orders. Every key must hold a dot. The TreeSet drops the repeats a
      // table's many keys give.
      names.add(key.substring(0, key.indexOf('.')));
    }
    return new ArrayList<String>(names);
  }

  /** The properties of an entity table the catalog lacks as alternating OTHER:NAME and value; null for other tables. */
  public static ArrayList<String> entityTableProperties(String table) throws ApiException {
    // Null rather than an empty list when no key belongs to the table.
    ArrayList<String> attrs = null;
    Properties p = entityTables();
    for (String key : p.stringPropertyNames()) {
      // The first dot must follow the table name directly, and the case of the name is ignored. So
      // "orders" takes "Orders.x" as OTHER:X with its value, but not "OrdersX.x".
      if (key.indexOf('.') == table.length() && key.regionMatches(true, 0, table, 0, table.length())) {
        if (attrs == null) attrs = new ArrayList<String>();
        attrs.add("OTHER:" + key.substring(table.length() + 1).toUpperCase());
        attrs.add(p.getProperty(key));
      }
    }
    return attrs;
  }

  /** What a comparison's value is: one value, NULL (IS / IS NOT) or the list of an IN. */
  public enum ValueType { VALUE, NULL, LIST }

  /** Reads a literal, a bound parameter or an IN list into the value. */
  public static void readValue(ExpressionRef ref, ColumnValue value) throws ApiException {
    List<LiteralValue> list = ref.getValues();
    if (list != null) {
      List<String> texts = new ArrayList<String>();
      for (LiteralValue v : list) {
        // asString(null) gives null for a NULL literal, so an IN list holding NULL is refused
        // rather than sent.
        if (v.asString(null) == null) throw ApiExceptions.invalid("NULL is not a value of an IN list.");
        texts.add(v.asString(null));
      }
      value.setValues(texts);
    } else {
      value.setValue(ref.getValue().asString(null));
    }
  }

  /**
   * Reads "column operator value" into the column (left, with the column's metadata; its value is
   * the column's real name when it has one) and the value (right). False when the comparison is not
   * of that form or the column is not one of the table's.
   */
  public static boolean resolveComparison(BetweenPredicate p, ColumnValue left, ColumnValue right, ColumnMetadata columns,
      ComparisonOperator operator, String realNameKey) throws ApiException {
    // Only a plain comparison is taken: no upper bound, no NOT, a named column (not *) on the
    // left, and a literal, parameter or list on the right.
    if (p.getTo() != null || p.getNegation() || !(p.getExpression() instanceof ColumnExpression)
        || p.getExpression() instanceof WildcardColumn || !(p.getFrom() instanceof ExpressionRef)) {
      return false;
    }
    TableMetadata column = columns.getColumn(((ColumnExpression)p.getExpression()).getName());
    if (column == null) {
      return false;
    }
    left.column = column;
    // The real name property is used when non-empty, else the column name.
    left.setValue(StringUtil.ifEmpty(column.getProperty(realNameKey), column.getColumnName()));
    readValue((ExpressionRef)p.getFrom(), right);
    boolean isNull = operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT;
    // A comparison with NULL (other than IS / IS NOT) is never true: the driver evaluates it.
    return isNull || right.getType() != ValueType.NULL;
  }

  /** Whether the list (such as ">,>=,<,<=,!=,NOT_IN") names the operator; an empty list names every one. */
  public static boolean containsOperator(String operators, ComparisonOperator operator) {
    if (StringUtil.isEmpty(operators)) {
      return true;
    }
    // symbols and ops are parallel arrays: the symbol at index i names the operator at index i.
    // Extend both together.
    String[] symbols = {"=", "!=", "IS", "IS_NOT", ">", ">=", "<", "<=", "IN", "NOT_IN", "LIKE"};
    ComparisonOperator[] ops = {ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL, ComparisonOperator.IS,
        ComparisonOperator.IS_NOT, ComparisonOperator.BIGGER, ComparisonOperator.BIGGER_EQUAL, ComparisonOperator.SMALLER,
        ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.IN, ComparisonOperator.NOT_IN, ComparisonOperator.LIKE};
    for (String o : StringUtil.split(operators, ',')) {
      // <> is accepted as another spelling of !=.
      String t = o.trim().equals("<>") ? "!=" : o.trim();
      int i = StringUtil.indexOf(symbols, t);
      // The enum constant's name, in any case, also names it (e.g. BIGGER for >). An unknown
      // symbol names no operator.
      if ((i >= 0 ? ops[i] : null) == operator || t.equalsIgnoreCase(operator.name())) {
        return true;
      }
    }
    return false;
  }

  /** The SQL keyword joining the two sides of the predicate: AND, OR, or empty when it has none. */
  public static String toSql(LogicalPredicate p) {
    // Any operator other than And or Or gives the empty string.
    return p.getOperator() == LogicalOperator.And ? "AND" : p.getOperator() == LogicalOperator.Or ? "OR" : "";
  }
}
