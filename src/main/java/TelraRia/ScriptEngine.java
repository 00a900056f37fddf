/*
 * Runs the schema scripts behind tables, views and procedures. resolve turns a name into a Script
 * holding its text, table properties and columns. execute parses the text into a TemplateNode
 * tree, and bind gives each rsb element a TemplateElement handler. The root handler then runs with
 * a fresh TemplateContext per page, and the loop repeats while a page yields a new next-page
 * token. Names that no script describes run SYS_DATA.RSD, and their columns come from running
 * sys_tablecolumns; those lists are cached per connection in a weak map until clearCache.
 */
package TelraRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Runs the schema script of a table, view or procedure and reads its metadata. A name resolves
 * to the connection's schema definition first, then to the catalog's NAME.RSD / NAME.RSB, then to
 * SYS_DATA.RSD with the name as input "Table" (tables the catalog lacks).
 */
public final class ScriptEngine {
  private static final String RSD = ".RSD";
  private static final String RSB = ".RSB";
  private static final String SYS_DATA = "SYS_DATA";

  /** Column lists of tables the catalog lacks, per connection, until the cache is cleared. */
  private static final Map<ConnectionConfig, Map<String, ColumnMetadata>> columnCache =
      Collections.synchronizedMap(new WeakHashMap<ConnectionConfig, Map<String, ColumnMetadata>>());

  private ScriptEngine() {
  }

  /** A resolved script: its text and metadata. */
  static final class Script {
    final String name;
    final String text;
    /** The name is not described by any script and runs through SYS_DATA.RSD. */
    final boolean dynamic;
    /**
     * Table properties: for a script they come from readPager, for a dynamic name from the entity
     * table properties.
     */
    final Pager pager;
    /** The rsb:info columns and inputs (for a dynamic table, those of SYS_DATA.RSD). */
    final ColumnMetadata columns;

    Script(String name, String text, boolean dynamic, Pager pager, ColumnMetadata columns) {
      this.name = name;
      this.text = text;
      this.dynamic = dynamic;
      this.pager = pager;
      this.columns = columns;
    }
  }

  /**
   * Runs the script of a table, view or procedure and returns the rows it pushes, in order.
   *
   * @param method "GET", "POST", "MERGE" or "DELETE" for tables; null for procedures
   * @param query the statement, handed to the operations as parameter "query"
   */
  public static List<SettingsMap> execute(ConnectionConfig conn, String name, String method, Map<String, String> inputs,
      Object query) throws ApiException {
    // resolve throws on an empty name, and otherwise always returns a script, falling back to
    // SYS_DATA.RSD.
    Script script = resolve(conn, name);
    SettingsMap input = new SettingsMap();
    // A null inputs map leaves input empty.
    if (inputs != null) {
      for (Map.Entry<String, String> e : inputs.entrySet()) {
        input.set(e.getKey(), e.getValue());
      }
    }
    // Procedures get no SYS_DATA fallback: a dynamic name is accepted only for table methods.
    if (script.dynamic && method == null) {
      throw ApiExceptions.invalid("The procedure {0} does not exist.", name);
    }
    if (script.dynamic) {
      // Fails naming the table when the service does not know it either.
      dynamicColumns(conn, script.name);
      input.set("Table", script.name);
    }
    // Defaults are filled before the required check, so a defaulted input satisfies it. Required
    // inputs are enforced only for procedures (method null).
    for (TableMetadata in : script.columns.getInputs()) {
      if (input.get(in.getColumnName()) == null && in.getProperty("default") != null) {
        input.set(in.getColumnName(), in.getProperty("default"));
      }
      if (method == null && in.isRequired() && StringUtil.isEmpty(input.get(in.getColumnName()))) {
        throw ApiExceptions.createValidation("The input {0} is required by {1}.", in.getColumnName(), script.name);
      }
    }
    TemplateNode root = ScriptReader.read(script.text);
    // A script without method blocks accepts any method. One with blocks must have a block for
    // this method, matched case-insensitively.
    if (method != null && hasMethodBlocks(root) && findMethodBlock(root, method) == null) {
      throw ApiExceptions.unsupported("The {0} operation is not supported by {1}.", method, script.name);
    }
    // The tree is bound once and reused for every page. Each page gets a new context but shares
    // the same StateStore.
    bind(root);
    // Page after page: a row carrying rows@next, or a token left in the state, asks for the next page.
    StateStore state = new StateStore();
    List<SettingsMap> rows = new ArrayList<SettingsMap>();
    // Stops when there is no token, when the token equals the one just sent, or when a page came
    // back empty after a token was sent. For example, a second page answering token "A" to
    // rows@next=A ends the loop.
    while (true) {
      TemplateContext ctx = new TemplateContext(conn, script.name, method, query, input, state, 0);
      ((TemplateElement)root.handler).execute(ctx);
      List<SettingsMap> page = ctx.getResults();
      String next = null;
      // The last non-empty token on the page wins. rows@next is removed from every row, so it
      // never reaches the caller.
      for (SettingsMap row : page) {
        String token = row.get("rows@next");
        if (!StringUtil.isEmpty(token)) {
          next = token;
        }
        row.remove("rows@next");
      }
      rows.addAll(page);
      // A token list that an operation left in the state is consulted only when no row carried a
      // token.
      if (next == null && state.get("tokenlist") instanceof TokenList) {
        next = ((TokenList)state.get("tokenlist")).next();
      }
      String current = input.get("rows@next");
      if (next == null || next.equals(current) || (page.isEmpty() && current != null)) {
        return rows;
      }
      input.set("rows@next", next);
    }
  }

  /** The columns of a table or view (for a procedure, its inputs and outputs are in it too). */
  public static ColumnMetadata getColumnMetadata(ConnectionConfig conn, String name) throws ApiException {
    Script script = resolve(conn, name);
    return script.dynamic ? dynamicColumns(conn, script.name) : script.columns;
  }

  /** The table properties of a table, view or procedure. */
  public static Pager getPager(ConnectionConfig conn, String name) throws ApiException {
    return resolve(conn, name).pager;
  }

  /** Forgets the column lists read from the service for this connection (one name, or all for null). */
  static void clearCache(ConnectionConfig conn, String name) {
    // A null name drops the connection's whole map. Single names are lower-cased to match the keys
    // dynamicColumns stores.
    if (name == null) {
      columnCache.remove(conn);
      return;
    }
    Map<String, ColumnMetadata> m = columnCache.get(conn);
    if (m != null) {
      m.remove(name.toLowerCase());
    }
  }

  /** The script text for a name from the schema definition or the catalog, or null. */
  private static String[] findText(ConnectionConfig conn, String name) throws ApiException {
    // Search order: the schema definition under the bare name, then NAME.RSD, then NAME.RSB; then
    // the catalog's NAME.RSD, then NAME.RSB. The second element is the matched extension.
    SchemaDefinition def = conn == null ? null : conn.getSchemaDefinition();
    if (def != null) {
      for (String n : new String[] {name, name + RSD, name + RSB}) {
        String text = def.getSchema(n);
        if (text != null) {
          // The extension is null when the definition matched the bare name; resolve then decides
          // the kind from the parsed tree.
          return new String[] {text, n.endsWith(RSB) ? RSB : n.endsWith(RSD) ? RSD : null};
        }
      }
    }
    DataSourceCatalog catalog = catalog();
    for (String ext : new String[] {RSD, RSB}) {
      String text = catalog.getSchema(name + ext);
      if (text != null) {
        return new String[] {text, ext};
      }
    }
    return null;
  }

  static DataSourceCatalog catalog() throws ApiException {
    try {
      return DataSourceCatalog.getDefault();
    } catch (ScalarFunctionException e) {
      throw ApiExceptions.wrap(e);
    }
  }

  /** A schema definition or the catalog holds a script for the name. */
  static boolean hasScript(ConnectionConfig conn, String name) throws ApiException {
    return findText(conn, name) != null;
  }

  static Script resolve(ConnectionConfig conn, String name) throws ApiException {
    if (StringUtil.isEmpty(name)) {
      throw ApiExceptions.invalid("A table or procedure name is required.");
    }
    // A case-insensitive catalog match replaces the name with the catalog's spelling (t[2]) for
    // every later lookup. If several match, the last one wins.
    for (String[] t : catalog().getTables()) {
      if (t[2].equalsIgnoreCase(name)) {
        name = t[2];
      }
    }
    String[] found = findText(conn, name);
    if (found != null) {
      TemplateNode root = ScriptReader.read(found[0]);
      // It is a procedure when found as .RSB, or when a bare-name script has no method blocks and
      // no rsb:info attr columns.
      boolean procedure = RSB.equals(found[1]) || (found[1] == null && !hasMethodBlocks(root) && !hasColumns(root));
      Pager pager = readPager(conn, name, root, procedure);
      ColumnMetadata columns = readColumns(name, root, pager);
      // Scripts calling this operation get each missing ColumnListHandler.ROW_COLUMNS entry
      // appended (c[0] name, c[1] type), with ordinals continuing after the existing columns.
      if (callsOp(root, "doubleclickfpadoListColumns")) {
        for (String[] c : ColumnListHandler.ROW_COLUMNS) {
          if (columns.getColumn(c[0]) == null) {
            int type = TableMetadata.sqlTypeOf(c[1]);
            columns.add(new TableMetadata(columns.size() + 1, pager.getCatalog(), pager.getSchema(), name, null, c[0],
                c[1], type, defaultSize(type), 0, 0, false, true, false, true, false, false, false, null, null, null));
          }
        }
      }
      return new Script(name, found[0], false, pager, columns);
    }
    // No script for the name: the dynamic path uses SYS_DATA.RSD's text, and its rsb:info supplies
    // the columns and inputs.
    String text = catalog().getSchema(SYS_DATA + RSD);
    // Entity tables (Creatives, LineItems, Orders) get their table properties from ENTITYTABLES.properties.
    Pager pager = new Pager(conn.getCatalogName(), conn.getSchemaName(), name, "TABLE", null, null, false,
        ReportUtil.entityTableProperties(name));
    return new Script(name, text, true, pager, readColumns(name, ScriptReader.read(text), pager));
  }

  /** The columns of a table no script describes, from sys_tablecolumns (its ListColumns op). */
  private static ColumnMetadata dynamicColumns(ConnectionConfig conn, String name) throws ApiException {
    // Cache keys are lower-cased names. A miss runs sys_tablecolumns through execute with GET and
    // input TableName.
    Map<String, ColumnMetadata> cache = columnCache.get(conn);
    ColumnMetadata cached = cache == null ? null : cache.get(name.toLowerCase());
    if (cached != null) {
      return cached;
    }
    List<SettingsMap> rows;
    try {
      rows = execute(conn, "sys_tablecolumns", "GET", Collections.singletonMap("TableName", name), null);
    } catch (ApiException e) {
      // Keeps the original error code and adds the table name to the message.
      throw new ApiException(e.getCode(), "The table " + name + " could not be found: " + e.getMessage(), e);
    }
    ColumnMetadata columns = new ColumnMetadata();
    for (SettingsMap row : rows) {
      if (sameName(row.get("TableName"), name)) {
        columns.add(columnFromRow(conn, name, columns.size() + 1, row));
      }
    }
    // An empty result is not cached, so the next call asks the service again.
    if (columns.size() == 0) {
      throw ApiExceptions.invalid("The table {0} does not exist.", name);
    }
    // Each connection gets its own synchronized map. The WeakHashMap lets a connection's entry go
    // once its ConnectionConfig is no longer referenced. Two threads missing at once both query,
    // and the last put stays.
    columnCache.computeIfAbsent(conn, c -> Collections.synchronizedMap(new HashMap<String, ColumnMetadata>()))
        .put(name.toLowerCase(), columns);
    return columns;
  }

  /**
   * Compares only letters and digits, ignoring case, so "Line_Items" matches "lineitems". A null a
   * never matches.
   */
  private static boolean sameName(String a, String b) {
    return a != null && a.replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(b.replaceAll("[^A-Za-z0-9]", ""));
  }

  /**
   * Every non-null row value becomes a property. Nullable is the negation of IsRequired, and the
   * size falls back to defaultSize of the mapped SQL type.
   */
  private static TableMetadata columnFromRow(ConnectionConfig conn, String table, int ordinal, SettingsMap row) {
    Hashtable<String, String> props = new Hashtable<String, String>();
    for (String k : row.getKeys()) {
      if (row.get(k) != null) {
        props.put(k, row.get(k));
      }
    }
    String type = row.get("DataTypeName");
    int sqlType = TableMetadata.sqlTypeOf(type);
    return new TableMetadata(ordinal, conn.getCatalogName(), conn.getSchemaName(), table, row.get("OTHER:REALNAME"),
        row.get("ColumnName"), type, sqlType, StringUtil.toInt(row.get("ColumnSize"), defaultSize(sqlType)), 0, 0,
        StringUtil.toBoolean(row.get("IsKey"), false), StringUtil.toBoolean(row.get("IsReadOnly"), false),
        StringUtil.toBoolean(row.get("IsRequired"), false), !StringUtil.toBoolean(row.get("IsRequired"), false), false,
        false, false, row.get("Description"), row.get("References"), props);
  }

  /**
   * Used when no column size is given; for example, TIMESTAMP gets 26 and any unlisted type gets
   * 2000.
   */
  static int defaultSize(int sqlType) {
    switch (sqlType) {
      case Types.BIGINT: return 19;
      case Types.INTEGER: return 10;
      case Types.DOUBLE: case Types.REAL: case Types.DECIMAL: return 15;
      case Types.BOOLEAN: return 1;
      case Types.TIMESTAMP: return 26;
      case Types.DATE: return 10;
      case Types.TIME: return 8;
      default: return 2000;
    }
  }

  /**
   * Looks only at direct children and returns the first match.
   */
  private static TemplateNode child(TemplateNode node, String localName) {
    for (Object o : node.getChildren()) {
      TemplateNode c = (TemplateNode)o;
      if (c.getLocalName().equals(localName)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Counts only top-level rsb:script children that carry a method attribute.
   */
  private static boolean hasMethodBlocks(TemplateNode root) {
    for (Object o : root.getChildren()) {
      TemplateNode c = (TemplateNode)o;
      if (c.getLocalName().equals("script") && c.getAttribute("method") != null) {
        return true;
      }
    }
    return false;
  }

  private static TemplateNode findMethodBlock(TemplateNode root, String method) {
    for (Object o : root.getChildren()) {
      TemplateNode c = (TemplateNode)o;
      if (c.getLocalName().equals("script") && method.equalsIgnoreCase(c.getAttribute("method"))) {
        return c;
      }
    }
    return null;
  }

  /**
   * Depth-first over the whole tree, matching op case-insensitively; a node without op does not
   * match.
   */
  private static boolean callsOp(TemplateNode node, String op) {
    if (op.equalsIgnoreCase(node.getAttribute("op"))) {
      return true;
    }
    for (Object o : node.getChildren()) {
      if (callsOp((TemplateNode)o, op)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Columns exist when rsb:info has at least one attr child.
   */
  private static boolean hasColumns(TemplateNode root) {
    TemplateNode info = child(root, "info");
    return info != null && child(info, "attr") != null;
  }

  /** The table properties: rsb:info attributes, then each top-level rsb:set as OTHER:ATTR. */
  private static Pager readPager(ConnectionConfig conn, String name, TemplateNode root, boolean procedure)
      throws ApiException {
    // The kind starts from the procedure flag and is overridden by a catalog entry's t[0]. A
    // non-procedure whose name starts with SYS_ is then forced to SYSTEM TABLE.
    TemplateNode info = child(root, "info");
    String type = procedure ? "PROCEDURE" : "TABLE";
    String title = info == null ? null : info.getAttribute("title");
    for (String[] t : catalog().getTables()) {
      if (t.length > 2 && t[2].equalsIgnoreCase(name)) {
        type = t[0];
      }
    }
    if (!procedure && name.toUpperCase().startsWith("SYS_")) {
      type = "SYSTEM TABLE";
    }
    // A flat list of alternating name and value: the rsb:info attributes first, then OTHER:ATTR
    // pairs. For example, rsb:set attr="pagesize" value="500" adds "OTHER:PAGESIZE", "500".
    ArrayList<String> attrs = new ArrayList<String>();
    if (info != null) {
      for (Attribute a : info.attributes) {
        attrs.add(a.getName());
        attrs.add(a.getValue());
      }
    }
    for (Object o : root.getChildren()) {
      TemplateNode c = (TemplateNode)o;
      if (c.getLocalName().equals("set") && c.getAttribute("attr") != null) {
        attrs.add("OTHER:" + c.getAttribute("attr").toUpperCase());
        attrs.add(c.getAttribute("value"));
      }
    }
    String description = info == null ? null : info.getAttribute("description");
    boolean hidden = info != null && StringUtil.toBoolean(info.getAttribute("other:ishidden"), false);
    return new Pager(conn.getCatalogName(), conn.getSchemaName(), name, type, description, title, hidden, attrs);
  }

  /** The attr, input and output elements of rsb:info. */
  private static ColumnMetadata readColumns(String table, TemplateNode root, Pager pager) {
    ColumnMetadata columns = new ColumnMetadata();
    TemplateNode info = child(root, "info");
    if (info == null) {
      return columns;
    }
    // One counter across attr, input and output in document order, so ordinals interleave; skipped
    // elements consume none.
    int ordinal = 0;
    for (Object o : info.getChildren()) {
      TemplateNode c = (TemplateNode)o;
      String kind = c.getLocalName();
      // && binds tighter than ||: an element is skipped when it is not attr, input or output, or
      // when it has no name.
      if (!kind.equals("attr") && !kind.equals("input") && !kind.equals("output") || c.getAttribute("name") == null) {
        continue;
      }
      TableMetadata column = readColumn(pager, table, ++ordinal, c);
      if (kind.equals("attr")) {
        columns.add(column);
      } else if (kind.equals("input")) {
        columns.addInput(column);
      } else {
        columns.addOutput(column);
      }
    }
    return columns;
  }

  private static TableMetadata readColumn(Pager pager, String table, int ordinal, TemplateNode c) {
    Hashtable<String, String> props = new Hashtable<String, String>();
    for (Attribute a : c.attributes) {
      props.put(a.getName(), a.getValue());
    }
    String name = c.getAttribute("name");
    // A trailing '#' is dropped, so "Ids#" becomes column "Ids".
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    String type = c.getAttribute("xs:type");
    int sqlType = TableMetadata.sqlTypeOf(type);
    // desc wins over description.
    String desc = c.getAttribute("desc") != null ? c.getAttribute("desc") : c.getAttribute("description");
    boolean required = StringUtil.toBoolean(c.getAttribute("required"), false);
    boolean key = StringUtil.toBoolean(c.getAttribute("key"), false);
    // The type name is lower-cased. Nullable only when the column is neither required nor a key.
    return new TableMetadata(ordinal, pager.getCatalog(), pager.getSchema(), table, c.getAttribute("other:realname"),
        name, type == null ? null : type.toLowerCase(), sqlType,
        StringUtil.toInt(c.getAttribute("columnsize"), defaultSize(sqlType)), 0, 0, key,
        StringUtil.toBoolean(c.getAttribute("readonly"), false), required, !required && !key, false, key,
        StringUtil.toBoolean(c.getAttribute("other:ishidden"), false), desc,
        c.getAttribute("references"), props);
  }

  /** Gives every script element of the tree the object that runs it. */
  static void bind(TemplateNode node) throws ApiException {
    // Elements with a prefix other than rsb, and unprefixed ones other than push and print, return
    // before their children, so their whole subtree stays unbound. runChildren later skips such
    // nodes.
    String local = node.getLocalName();
    String prefix = node.name.indexOf(':') > 0 ? node.name.substring(0, node.name.indexOf(':')) : "";
    if (!prefix.isEmpty() && !prefix.equalsIgnoreCase("rsb")) {
      return;
    }
    if (prefix.isEmpty() && !local.equals("push") && !local.equals("print")) {
      return;
    }
    switch (local) {
      // rsb:info returns before its children, so its attr, input and output elements never
      // execute.
      case "info":
        return;
      case "script":
        node.handler = new Block(node);
        break;
      case "set":
        node.handler = new SetValue(node);
        break;
      case "call":
        node.handler = new CallOperation(node, node.getAttribute("op"), first(node, "in", "input"), node.getChildren());
        break;
      case "push":
        if (node.getAttribute("op") != null) {
          // <rsb:push op="x"/> pushes every row of the operation: a call whose body is a plain push.
          TemplateNode push = new TemplateNode(node.name, node.location);
          push.handler = new RssFeedItem(push);
          Vector<TemplateNode> body = new Vector<TemplateNode>();
          body.add(push);
          // The original node's children are neither bound nor run: the body is only the synthetic
          // push.
          node.handler = new CallOperation(node, node.getAttribute("op"), first(node, "input", "in"), body);
          return;
        }
        node.handler = new RssFeedItem(node);
        break;
      case "print":
        // print returns without binding its children.
        node.handler = new PrintElement(node);
        return;
      default:
        // An unknown rsb element fails at bind time, before any operation runs.
        throw new TemplateException(node.name, "Unknown script element.", node);
    }
    // Only script, set, call and a plain push recurse into their children.
    for (Object o : node.getChildren()) {
      bind((TemplateNode)o);
    }
  }

  private static String first(TemplateNode node, String a, String b) {
    return node.getAttribute(a) != null ? node.getAttribute(a) : node.getAttribute(b);
  }

  /**
   * Children without a handler (text, info, unbound elements) are skipped.
   */
  static void runChildren(Vector children, TemplateContext context) throws ApiException {
    for (Object o : children) {
      TemplateElement e = (TemplateElement)((TemplateNode)o).handler;
      if (e != null) {
        e.execute(context);
      }
    }
  }

  /** rsb:script: the root, or a method block that runs only for its method. */
  static final class Block implements TemplateElement {
    private final TemplateNode node;

    Block(TemplateNode node) {
      this.node = node;
    }

    @Override
    public void execute(TemplateContext context) throws ApiException {
      String method = node.getAttribute("method");
      // A method block runs only when the context method matches case-insensitively, so with a
      // null method (procedures) every method block is skipped. The root has no method attribute
      // and always runs.
      if (method != null && (context.method == null || !method.equalsIgnoreCase(context.method))) {
        return;
      }
      context.setLocation(node.location);
      runChildren(node.getChildren(), context);
    }
  }

  /** rsb:set attr="name" value="v" [item="x"]: sets a value of an item (by default _input). */
  static final class SetValue implements TemplateElement {
    private final TemplateNode node;
    private final TemplateAttribute value;

    SetValue(TemplateNode node) throws TemplateException {
      this.node = node;
      if (node.getAttribute("attr") == null) {
        throw new TemplateException(node.name, "The attr attribute is required.", node);
      }
      // The value comes from the value attribute or the element text, and is evaluated on each
      // execute against that context.
      this.value = new TemplateAttribute(node.getAttribute("value") != null ? node.getAttribute("value") : node.text, node);
    }

    @Override
    public void execute(TemplateContext context) throws ApiException {
      context.setLocation(node.location);
      // A missing item is created empty, so later elements can read it.
      String itemName = node.getAttribute("item") == null ? "_input" : node.getAttribute("item");
      SettingsMap item = context.findNode(itemName);
      if (item == null) {
        item = new SettingsMap();
        context.setNode(itemName, item);
      }
      item.set(node.getAttribute("attr"), value.evaluate(context));
    }
  }

  /**
   * rsb:call op="x" [in="item"] [out="item"] [ignoreprefix="p"]: runs the operation; for every row
   * it commits, the row becomes the out item and the current item, and the body runs.
   */
  static final class CallOperation implements TemplateElement {
    private final TemplateNode node;
    private final String op;
    private final String in;
    private final Vector body;

    CallOperation(TemplateNode node, String op, String in, Vector body) throws TemplateException {
      if (op == null) {
        throw new TemplateException(node.name, "The op attribute is required.", node);
      }
      this.node = node;
      this.op = op;
      this.in = in == null ? "_input" : in;
      this.body = body;
    }

    @Override
    public void execute(final TemplateContext context) throws ApiException {
      context.setLocation(node.location);
      final SettingsMap input = context.findNode(in);
      if (input == null) {
        throw new TemplateException(node.name, "No such item " + in + ".", node);
      }
      final String out = node.getAttribute("out");
      final String ignorePrefix = node.getAttribute("ignoreprefix");
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("connection", context.connection);
      params.put("query", context.query);
      params.put("op", op);
      // The query's objects go in after the fixed keys, so an object with the same name replaces
      // connection, query or op.
      if (context.query instanceof SqlQuery) params.putAll(((SqlQuery)context.query).getObjects());
      final ConnectionConfig conn = context.connection;
      // Input values are copied only where base, built over conn::get, yields null for the key, so
      // any value base already yields wins.
      SettingsMap base = new SettingsMap(conn == null ? null : conn::get);
      for (String k : input.getKeys()) {
        if (base.get(k) == null) {
          base.set(k, input.get(k));
        }
      }
      Map<String, Object> attributes = new HashMap<String, Object>();
      // The shared StateStore is how an operation leaves a token list for the page loop in
      // execute.
      attributes.put("StateStore", context.state);
      RowListener sink = new RowListener() {
        @Override
        public void onRow(SettingsMap row) throws ScalarFunctionException {
          // The prefix is matched case-insensitively and must be followed by ':'.
          if (ignorePrefix != null) {
            row = withoutPrefix(row, ignorePrefix + ":");
          }
          if (out != null) {
            context.setNode(out, row);
          }
          // The finally block pops the row even when the body throws, keeping the context's item
          // stack balanced.
          context.pushNode(row);
          try {
            runChildren(body, context);
          } finally {
            context.popNode();
          }
        }
      };
      OperationRegistry.invoke(op, new RequestContext(context.tableName, params, base, input, attributes, sink));
    }

    /**
     * With prefix "api:", key "API:Name" becomes "Name"; keys without the prefix are kept as they
     * are.
     */
    private static SettingsMap withoutPrefix(SettingsMap row, String prefix) {
      SettingsMap copy = new SettingsMap();
      for (String k : row.getKeys()) {
        String name = k.regionMatches(true, 0, prefix, 0, prefix.length()) ? k.substring(prefix.length()) : k;
        copy.setValues(name, row.getValues(k, false));
      }
      return copy;
    }
  }

  /** Table names of the catalog by kind ("TABLE" or "VIEW"), in catalog order. */
  static List<String> catalogTables(String kind) throws ApiException {
    // A null kind returns every catalog table.
    List<String> names = new ArrayList<String>();
    for (String[] t : catalog().getTables()) {
      if (kind == null || t[0].equalsIgnoreCase(kind)) {
        names.add(t[2]);
      }
    }
    return names;
  }

  /** The procedure names of the catalog (NAME.RSB), hidden ones included, sorted. */
  static List<String> catalogProcedures() throws ApiException {
    List<String> names = new ArrayList<String>();
    // Only names ending in .RSB are kept, with the extension cut off, so "X.RSB" becomes "X". The
    // sort is case-sensitive natural String order.
    for (String n : catalog().getSchemaNames()) {
      if (n.endsWith(RSB)) {
        names.add(n.substring(0, n.length() - RSB.length()));
      }
    }
    Collections.sort(names);
    return names;
  }
}
