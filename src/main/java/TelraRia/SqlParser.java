/*
 * Turns one SQL text into a SqlQuery in two passes. First, tokenize splits the text into tokens
 * that end in END markers. Then a recursive-descent parser walks those tokens with one shared
 * cursor and picks the statement by its first token. Conditions descend through OR, AND, NOT and
 * predicate, and expressions through additive, multiplicative, unary and primary, each level
 * building left-associative nodes. Every ? creates a parameter ref in order of appearance, and
 * LIMIT or OFFSET parameters come back through a two-slot array so SqlQuery.bind can apply them.
 */
package TelraRia;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses SELECT, INSERT, UPDATE, DELETE, EXEC and {call ...} into the statement model.
 */
class SqlParser {
  /**
   * Words that identifier() refuses as names and that end a bare alias. A quoted name skips this
   * set, so [ORDER] is a valid column. TRUE, FALSE, FIRST, LAST, ANY and ALL are not in it and are
   * matched by context instead.
   */
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "LIKE", "BETWEEN", "IS", "NULL", "ORDER", "BY",
      "ASC", "DESC", "LIMIT", "OFFSET", "AS", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "EXEC",
      "EXECUTE", "CALL", "NULLS", "INTERVAL", "DISTINCT"));

  /** Token kinds. */
  private enum Kind { WORD, QUOTED, STRING, NUMBER, PARAM, SYMBOL, END }

  /**
   * One lexical unit. pos is the 0-based character offset where it starts and is used only for
   * error positions. For STRING and QUOTED tokens, text holds the content without its quotes.
   */
  private static final class Token {
    final Kind kind;
    final String text;
    final int pos;

    Token(Kind kind, String text, int pos) {
      this.kind = kind;
      this.text = text;
      this.pos = pos;
    }
  }

  private final String sql;
  /**
   * Filled by tokenize and always ending in three END tokens, which makes lookahead of up to two
   * tokens past the cursor safe.
   */
  private final List<Token> tokens = new ArrayList<Token>();
  /**
   * Every ? in order of appearance. The list is handed to the SqlQuery itself, so the refs in the
   * tree are the ones bind later fills.
   */
  private final List<ExpressionRef> parameters = new ArrayList<ExpressionRef>();
  /** The index of the current token. */
  private int index;

  /**
   * A null text is parsed as the empty string, which yields only END tokens and then fails,
   * expecting SELECT, INSERT, UPDATE, DELETE or EXEC.
   */
  SqlParser(String sql) {
    this.sql = sql == null ? "" : sql;
  }

  /**
   * Tokens are appended and never cleared, so each parser serves one call. One trailing semicolon
   * is allowed and anything else left over is an error: in SELECT a FROM t x y, x is the alias and
   * y fails.
   */
  SqlQuery parse() throws SQLException {
    tokenize();
    SqlStatement st;
    SqlQuery query;
    // Slot 0 receives a LIMIT parameter and slot 1 an OFFSET parameter. Both stay null when the
    // counts are literal or absent.
    ExpressionRef[] paging = new ExpressionRef[2];
    // A JDBC escape opens with the { symbol, so it is tested before the keywords. EXEC and EXECUTE
    // are synonyms.
    if (peekSymbol("{")) {
      st = parseCall();
    } else if (isWord("SELECT")) {
      st = parseSelect(paging);
    } else if (isWord("INSERT")) {
      st = parseInsert();
    } else if (isWord("UPDATE")) {
      st = parseUpdate();
    } else if (isWord("DELETE")) {
      st = parseDelete();
    } else if (isWord("EXEC") || isWord("EXECUTE")) {
      st = parseExec();
    } else {
      throw error("SELECT, INSERT, UPDATE, DELETE or EXEC");
    }
    acceptSymbol(";");
    if (peek().kind != Kind.END) throw error("the end of the statement");
    query = new SqlQuery(sql, st, parameters);
    query.limitRef = paging[0];
    query.offsetRef = paging[1];
    return query;
  }

  // ---- statements ----

  private SelectList parseSelect(ExpressionRef[] paging) throws SQLException {
    // Clauses are read only in the fixed order select list, FROM, WHERE, ORDER BY, LIMIT, OFFSET,
    // and a clause out of order is left over and fails in parse. FROM takes exactly one table, so
    // FROM a, b fails at the comma.
    expectWord("SELECT");
    SelectStatement s = new SelectStatement(sql);
    ColumnList<ColumnReference> items = new ColumnList<ColumnReference>();
    do {
      items.add(parseSelectItem());
    } while (acceptSymbol(","));
    s.setColumns(items);
    if (acceptWord("FROM")) {
      List<TableName> tables = new ArrayList<TableName>();
      tables.add(parseTable(true));
      s.setTables(tables);
    }
    if (acceptWord("WHERE")) s.setWhere(parseCondition());
    if (acceptWord("ORDER")) {
      expectWord("BY");
      ColumnList<OrderByItem> order = new ColumnList<OrderByItem>();
      do {
        Expression e = parseExpression();
        // Direction defaults to ascending. ASC is consumed only when DESC was not, so DESC ASC
        // leaves ASC over as an error.
        SortDirection dir = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (dir == SortDirection.Asc) acceptWord("ASC");
        boolean first = false, last = false;
        // NULLS must be followed by FIRST or LAST. Without NULLS, both flags stay false.
        if (acceptWord("NULLS")) {
          if (acceptWord("FIRST")) first = true;
          else if (acceptWord("LAST")) last = true;
          else throw error("FIRST or LAST");
        }
        order.add(new OrderByItem(e, dir, first, last));
      } while (acceptSymbol(","));
      s.setOrderBy(order);
    }
    // LIMIT must come before OFFSET. OFFSET 5 LIMIT 10 leaves LIMIT unread and fails.
    if (acceptWord("LIMIT")) paging[0] = parseCount(s, true);
    if (acceptWord("OFFSET")) paging[1] = parseCount(s, false);
    return s;
  }

  /** A LIMIT or OFFSET count: a whole number or a ? parameter bound later. */
  private ExpressionRef parseCount(SelectList s, boolean limit) throws SQLException {
    // A ? returns a fresh parameter and sets nothing now; SqlQuery.bind later converts its value
    // with asInt(-1) into setLimit or setOffset. A literal must be digits only, so 10 is set at
    // once, while 1.5, 1e3 and -1 (a minus symbol first) are refused.
    Token t = peek();
    if (t.kind == Kind.PARAM) {
      index++;
      return newParameter();
    }
    if (t.kind != Kind.NUMBER || !t.text.matches("\\d+")) throw error("a whole number or ?");
    index++;
    int n = Integer.parseInt(t.text);
    if (limit) s.setLimit(n);
    else s.setOffset(n);
    return null;
  }

  private ColumnReference parseSelectItem() throws SQLException {
    // A bare * selects all columns. t.* is recognised by looking two tokens ahead, before
    // expression parsing would read t as a column.
    if (acceptSymbol("*")) return new WildcardColumn(null);
    if (peek().kind == Kind.WORD || peek().kind == Kind.QUOTED) {
      Token next = tokens.get(index + 1);
      if (next.kind == Kind.SYMBOL && next.text.equals(".") && tokens.get(index + 2).text.equals("*")) {
        // identifier consumes the table name, and the two skipped tokens are the dot and the star.
        String table = identifier();
        index += 2;
        return new TableWildcard(TableName.builder(null, null, table).build());
      }
    }
    Expression e = parseExpression();
    String alias = null;
    // The alias may come without AS when the next token is a quoted name or a non-reserved word.
    // SELECT price p FROM t gives alias p, while FROM ends the item.
    if (acceptWord("AS")) alias = identifier();
    else if (peek().kind == Kind.QUOTED || peek().kind == Kind.WORD && !RESERVED.contains(upper(peek()))) alias = identifier();
    return asItem(e, alias);
  }

  /** The expression as a select item under the alias. */
  private ColumnReference asItem(Expression e, String alias) throws SQLException {
    // Aliasing rebuilds column and function nodes with the alias instead of wrapping them. A
    // literal or ? is wrapped in an AliasedColumn only when it is named.
    if (e instanceof ColumnExpression) {
      ColumnExpression c = (ColumnExpression)e;
      return alias == null ? c : new ColumnExpression(c.getTable(), c.getName(), alias, c.getDataType());
    }
    if (e instanceof FunctionExpression) {
      FunctionExpression f = (FunctionExpression)e;
      return alias == null ? f : new FunctionExpression(f.getName(), alias, f.getArguments(), true, f.getModifier());
    }
    if (e instanceof ExpressionRef) return alias == null ? (ExpressionRef)e : new AliasedColumn(alias, (ExpressionRef)e);
    // Arithmetic always becomes a DerivedTableRef, even with a null alias.
    if (e instanceof DerivedTable) return new DerivedTableRef(alias, (DerivedTable)e);
    // Any other column reference passes unchanged only without an alias; with one, the item is
    // refused.
    if (e instanceof ColumnReference && alias == null) return (ColumnReference)e;
    throw error("a value, column or function as select item");
  }

  /**
   * Up to three dotted parts are taken from the right as name, schema, catalog. db.dbo.orders o
   * gives catalog db, schema dbo, name orders and alias o, while a.b.c.d is an error.
   */
  private TableName parseTable(boolean aliased) throws SQLException {
    List<String> parts = new ArrayList<String>();
    parts.add(identifier());
    while (acceptSymbol(".")) parts.add(identifier());
    if (parts.size() > 3) throw error("a table name");
    String name = parts.get(parts.size() - 1);
    String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : null;
    String catalog = parts.size() > 2 ? parts.get(0) : null;
    String alias = null;
    // Only FROM asks for an alias. The other statements pass false so a following word, such as an
    // EXEC parameter @p, is not swallowed as an alias.
    if (aliased) {
      if (acceptWord("AS")) alias = identifier();
      else if (peek().kind == Kind.QUOTED || peek().kind == Kind.WORD && !RESERVED.contains(upper(peek()))) alias = identifier();
    }
    return TableName.builder(catalog, schema, name).alias(alias).build();
  }

  private SqlStatement parseInsert() throws SQLException {
    expectWord("INSERT");
    expectWord("INTO");
    SqlInsert s = new SqlInsert(sql);
    s.getTables().add(parseTable(false));
    // The column list is required. Values pair with columns by position, each stored as an
    // AliasedColumn named after its column.
    expectSymbol("(");
    List<String> names = new ArrayList<String>();
    do {
      names.add(identifier());
    } while (acceptSymbol(","));
    expectSymbol(")");
    expectWord("VALUES");
    expectSymbol("(");
    // i counts the values. The check inside the loop stops at the first surplus value, and the one
    // after the loop catches too few: (a, b) VALUES (1) ends with i = 1 against 2 names.
    int i = 0;
    do {
      if (i >= names.size()) throw error("as many values as columns");
      s.getColumns().add(new AliasedColumn(names.get(i++), parseValue()));
    } while (acceptSymbol(","));
    expectSymbol(")");
    if (i != names.size()) throw error("as many values as columns");
    return s;
  }

  private SqlStatement parseUpdate() throws SQLException {
    expectWord("UPDATE");
    SqlUpdate s = new SqlUpdate(sql);
    s.getTables().add(parseTable(false));
    expectWord("SET");
    do {
      // columnName keeps only the last dotted part, so SET t.qty = 1 names the column qty.
      String name = columnName();
      expectSymbol("=");
      s.getColumns().add(new AliasedColumn(name, parseValue()));
    } while (acceptSymbol(","));
    if (acceptWord("WHERE")) s.where = parseCondition();
    return s;
  }

  private SqlStatement parseDelete() throws SQLException {
    expectWord("DELETE");
    expectWord("FROM");
    SqlDelete s = new SqlDelete(sql);
    s.getTables().add(parseTable(false));
    if (acceptWord("WHERE")) s.where = parseCondition();
    return s;
  }

  private SqlStatement parseExec() throws SQLException {
    // Skips EXEC or EXECUTE, which parse has already matched.
    index++;
    SqlExec s = new SqlExec(sql);
    s.getTables().add(parseTable(false));
    // A procedure without arguments ends here. Otherwise at least one value must follow.
    if (peek().kind == Kind.END || peekSymbol(";")) return s;
    do {
      String name = null;
      Token t = peek();
      Token next = tokens.get(index + 1);
      // A word or quoted name followed directly by = names the parameter. The tokenizer keeps @
      // inside words, so @qty = 5 gives the name qty after stripping. Named and positional values
      // can mix, and positional ones get a null name.
      if ((t.kind == Kind.WORD || t.kind == Kind.QUOTED) && next.kind == Kind.SYMBOL && next.text.equals("=")) {
        name = identifier();
        if (name.startsWith("@")) name = name.substring(1);
        index++;
      }
      s.getColumns().add(new AliasedColumn(name, parseValue()));
    } while (acceptSymbol(","));
    return s;
  }

  private SqlStatement parseCall() throws SQLException {
    expectSymbol("{");
    if (!acceptWord("CALL")) throw error("CALL");
    SqlExec s = new SqlExec(sql);
    s.getTables().add(parseTable(false));
    // Parentheses are optional and may be empty. {call p}, {call p()} and {call p(?, 1)} all
    // parse, the last giving two positional values.
    if (acceptSymbol("(") && !acceptSymbol(")")) {
      do {
        s.getColumns().add(new AliasedColumn(null, parseValue()));
      } while (acceptSymbol(","));
      expectSymbol(")");
    }
    expectSymbol("}");
    return s;
  }

  /** A value of INSERT, UPDATE or EXEC: a literal, a ?, or an expression of literals computed now. */
  private ExpressionRef parseValue() throws SQLException {
    // Remembered so that a refused value is reported at its start rather than where parsing
    // stopped.
    int at = index;
    Expression e = parseExpression();
    // A literal or ? is returned unchanged, so a ? keeps its place in the parameter list.
    if (e instanceof ExpressionRef) return (ExpressionRef)e;
    // Expressions that report themselves non-constant are refused. So is any expression whose
    // consumed tokens include a ?, because its value is known only after bind. An expression of
    // literals such as 2 * 3 is computed here against an empty row and stored as one literal.
    if (!e.isConstant() || containsParameter(at)) {
      index = at;
      throw error("a value or ?");
    }
    // Any exception from rewriting or evaluating surfaces as a syntax error with state 42000 that
    // carries the original message.
    try {
      if (e instanceof ColumnReference) e = SqlEngine.rewrite((ColumnReference)e);
      return new ExpressionRef(LiteralValue.of(e.evaluate(RowScope.EMPTY)));
    } catch (Exception ex) {
      throw new SQLSyntaxErrorException(ex.getMessage(), "42000", ex);
    }
  }

  private boolean containsParameter(int from) {
    // Scans only the tokens consumed since from, that is, those of the value just parsed.
    for (int i = from; i < index; i++) if (tokens.get(i).kind == Kind.PARAM) return true;
    return false;
  }

  // ---- conditions ----

  private Expression parseCondition() throws SQLException {
    // OR binds loosest and AND tighter, both left-associative: a OR b AND c becomes Or(a, And(b,
    // c)).
    Expression left = parseAnd();
    while (acceptWord("OR")) left = new LogicalPredicate(left, LogicalOperator.Or, parseAnd());
    return left;
  }

  private Expression parseAnd() throws SQLException {
    Expression left = parseNot();
    while (acceptWord("AND")) left = new LogicalPredicate(left, LogicalOperator.And, parseNot());
    return left;
  }

  private Expression parseNot() throws SQLException {
    // NOT applies to the next NOT-level item, so NOT a = 1 AND b = 2 negates only the first
    // comparison.
    if (acceptWord("NOT")) return new NotPredicate(parseNot());
    // A ( may open a grouped condition or an arithmetic expression. The grouped reading is tried
    // first and kept only if the parenthesis closes and no operator follows. For (a + 1) = 2 the
    // trial is followed by =, so the cursor rewinds and the whole text is read as a predicate.
    if (peekSymbol("(")) {
      int at = index;
      index++;
      try {
        Expression inner = parseCondition();
        if (acceptSymbol(")") && !isComparisonAhead()) return inner;
      } catch (SQLException e) {
        // not a parenthesized condition: read it as an expression below
      }
      index = at;
    }
    return parsePredicate();
  }

  private boolean isComparisonAhead() {
    Token t = peek();
    // The symbol test is a substring search in the space-separated list, which matches each listed
    // operator. The words cover forms such as (x) IN (1, 2) and (x) NOT LIKE 'a%'.
    if (t.kind == Kind.SYMBOL) return "= <> != < <= > >= + - * / ||".contains(t.text);
    return isWord("IN") || isWord("LIKE") || isWord("BETWEEN") || isWord("IS") || isWord("NOT");
  }

  private Expression parsePredicate() throws SQLException {
    // The left side is any expression, and what follows it picks the predicate; an expression with
    // nothing after it becomes the predicate itself.
    Expression left = parseExpression();
    Token t = peek();
    if (t.kind == Kind.SYMBOL) {
      ComparisonOperator op = null;
      switch (t.text) {
        case "=": op = ComparisonOperator.EQUAL; break;
        case "<>": case "!=": op = ComparisonOperator.NOT_EQUAL; break;
        case "<": op = ComparisonOperator.SMALLER; break;
        case "<=": op = ComparisonOperator.SMALLER_EQUAL; break;
        case ">": op = ComparisonOperator.BIGGER; break;
        case ">=": op = ComparisonOperator.BIGGER_EQUAL; break;
        default: break;
      }
      if (op != null) {
        index++;
        String quantifier = null;
        // A quantifier switches to a list comparison: x > ALL (1, 2) keeps the operator and the
        // text ALL, and the sides are not normalised.
        if (isWord("ANY") || isWord("SOME") || isWord("ALL")) {
          quantifier = upper(tokens.get(index++));
          return new ComparisonPredicate(left, op, parseList(), quantifier);
        }
        // Plain comparisons go through compare, which puts a column on the left where it can.
        return compare(left, op, parseExpression());
      }
    }
    // IS must be followed by NULL, and the result compares against a NULL literal with IS or
    // IS_NOT.
    if (acceptWord("IS")) {
      boolean not = acceptWord("NOT");
      expectWord("NULL");
      return compare(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new ExpressionRef(LiteralValue.NULL));
    }
    // NOT here belongs to an infix predicate. NOT IN has its own operator, NOT LIKE wraps the
    // positive form, and NOT BETWEEN wraps or flags it. A NOT followed by none of these is an
    // error.
    boolean not = acceptWord("NOT");
    if (acceptWord("IN")) return compare(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, parseList());
    if (acceptWord("LIKE")) {
      Expression like = compare(left, ComparisonOperator.LIKE, parseExpression());
      return not ? new NotPredicate(like) : like;
    }
    if (acceptWord("BETWEEN")) {
      Expression from = parseExpression();
      // The AND is consumed here, before parseAnd could read it as a logical AND, because
      // parseExpression stops at words.
      expectWord("AND");
      Expression to = parseExpression();
      Expression range;
      // A column with literal or ? bounds becomes two comparisons: x BETWEEN 1 AND 5 turns into x
      // >= 1 AND x <= 5, each built by compare. Other shapes keep both bounds in one
      // BetweenPredicate.
      if (left instanceof ColumnExpression && from instanceof ExpressionRef && to instanceof ExpressionRef) {
        range = new LogicalPredicate(compare(left, ComparisonOperator.BIGGER_EQUAL, from), LogicalOperator.And,
            compare(left, ComparisonOperator.SMALLER_EQUAL, to));
        return not ? new NotPredicate(range) : range;
      }
      return new BetweenPredicate(left, ComparisonOperator.BIGGER_EQUAL, not, from, to);
    }
    if (not) throw error("IN, LIKE or BETWEEN after NOT");
    // An expression that is already a Predicate passes through; anything else, such as a bare
    // column, is wrapped in a DeferredPredicate.
    if (left instanceof Predicate) return left;
    return new DeferredPredicate(left);
  }

  /** (value, ...) of IN, ANY, SOME or ALL. */
  private ExpressionRef parseList() throws SQLException {
    // Items go through parseValue, so a list holds only literals, ? or constant expressions, never
    // columns. It needs at least one item, since () fails, and the whole list becomes one
    // ExpressionRef.
    expectSymbol("(");
    List<ExpressionRef> items = new ArrayList<ExpressionRef>();
    do {
      items.add(parseValue());
    } while (acceptSymbol(","));
    expectSymbol(")");
    return new ExpressionRef(items);
  }

  /** column op value is a BetweenPredicate (value op column is turned round); anything else a ComparisonPredicate. */
  private Predicate compare(Expression left, ComparisonOperator op, Expression right) {
    // Normalises comparisons to column-op-value. x = 5 becomes a BetweenPredicate on x directly,
    // and 5 < x is turned round with op.flip(). LIKE is never turned round because its pattern
    // side matters, and a wildcard column never counts as the column.
    if (left instanceof ColumnExpression && !(left instanceof WildcardColumn) && right instanceof ExpressionRef) {
      return new BetweenPredicate((ColumnExpression)left, op, (ExpressionRef)right);
    }
    if (right instanceof ColumnExpression && !(right instanceof WildcardColumn) && left instanceof ExpressionRef
        && op != ComparisonOperator.LIKE) {
      return new BetweenPredicate((ColumnExpression)right, op.flip(), (ExpressionRef)left);
    }
    return new ComparisonPredicate(left, op, right, null);
  }

  // ---- expressions ----

  private Expression parseExpression() throws SQLException {
    // +, - and || share the lowest precedence and group left: a - b - c becomes (a - b) - c, while
    // parseTerm keeps b * c together in a + b * c. Arithmetic nodes are DerivedTable instances.
    Expression left = parseTerm();
    while (true) {
      Operator op = acceptSymbol("+") ? Operator.PLUS : acceptSymbol("-") ? Operator.MINUS
          : acceptSymbol("||") ? Operator.CONCAT : null;
      if (op == null) return left;
      left = new DerivedTable(op, left, parseTerm());
    }
  }

  private Expression parseTerm() throws SQLException {
    Expression left = parseUnary();
    while (true) {
      Operator op = acceptSymbol("*") ? Operator.MULTIPLY : acceptSymbol("/") ? Operator.DIVIDE : null;
      if (op == null) return left;
      left = new DerivedTable(op, left, parseUnary());
    }
  }

  /**
   * A minus directly before a number folds into the literal text, so -5 is the NUMBER -5. Before
   * anything else it becomes -1 * operand, and a unary plus is dropped.
   */
  private Expression parseUnary() throws SQLException {
    if (acceptSymbol("-")) {
      Token t = peek();
      if (t.kind == Kind.NUMBER) {
        index++;
        return new ExpressionRef(ValueType.NUMBER, "-" + t.text);
      }
      return new DerivedTable(Operator.MULTIPLY, new ExpressionRef(ValueType.NUMBER, "-1"), parseUnary());
    }
    acceptSymbol("+");
    return parsePrimary();
  }

  private Expression parsePrimary() throws SQLException {
    Token t = peek();
    switch (t.kind) {
      case STRING:
        index++;
        return new ExpressionRef(ValueType.STRING, t.text);
      case NUMBER:
        index++;
        return new ExpressionRef(ValueType.NUMBER, t.text);
      case PARAM:
        index++;
        return newParameter();
      // A ( here groups only an arithmetic expression; grouped conditions are handled by parseNot.
      case SYMBOL:
        if (acceptSymbol("(")) {
          Expression e = parseExpression();
          expectSymbol(")");
          return e;
        }
        throw error("a value, column or function");
      case END:
        throw error("a value, column or function");
      default:
        break;
    }
    String word = upper(t);
    if (t.kind == Kind.WORD) {
      if (word.equals("NULL")) {
        index++;
        return new ExpressionRef(LiteralValue.NULL);
      }
      if (word.equals("TRUE") || word.equals("FALSE")) {
        index++;
        // The boolean is stored as lower-case text, true or false, however it was written.
        return new ExpressionRef(ValueType.BOOLEAN, word.toLowerCase());
      }
      // INTERVAL takes a unary amount and then a unit word naming an IntervalUnit constant, as in
      // INTERVAL 3 DAY. A non-word unit yields an empty name, which valueOf rejects.
      if (word.equals("INTERVAL")) {
        index++;
        Expression amount = parseUnary();
        Token u = peek();
        IntervalUnit unit;
        try {
          unit = IntervalUnit.valueOf(upper(u));
        } catch (IllegalArgumentException e) {
          throw error("an interval unit (YEAR, MONTH, DAY, HOUR, MINUTE, SECOND)");
        }
        index++;
        if (!(amount instanceof ColumnReference)) throw error("an interval amount");
        return new IntervalExpression((ColumnReference)amount, new UnitExpression(unit));
      }
      // Other reserved words cannot start a value, so SELECT FROM t fails at FROM.
      if (RESERVED.contains(word)) throw error("a value, column or function");
    }
    String name = identifier();
    // Only an unquoted word followed directly by ( is a call: COUNT(*) gets a WildcardColumn
    // argument and COUNT(DISTINCT x) the DISTINCT modifier. A quoted name before ( stays a column
    // and leaves the ( to the caller.
    if (t.kind == Kind.WORD && acceptSymbol("(")) {
      ColumnList<ColumnReference> args = new ColumnList<ColumnReference>();
      String modifier = acceptWord("DISTINCT") ? "DISTINCT" : acceptWord("ALL") ? "ALL" : null;
      if (!acceptSymbol(")")) {
        do {
          if (acceptSymbol("*")) args.add(new WildcardColumn(null));
          else args.add(asArgument(parseExpression()));
        } while (acceptSymbol(","));
        expectSymbol(")");
      }
      return new FunctionExpression(name, null, args, false, modifier);
    }
    // One dot qualifies the column with a table; further parts are not read here. Columns without
    // a dot get no table, and both kinds get VARCHAR as their type.
    if (acceptSymbol(".")) {
      String column = identifier();
      return new ColumnExpression(TableName.builder(null, null, name).build(), column, Types.VARCHAR);
    }
    return new ColumnExpression(null, name, Types.VARCHAR);
  }

  private ColumnReference asArgument(Expression e) throws SQLException {
    if (e instanceof ColumnReference) return (ColumnReference)e;
    throw error("a value, column or function as argument");
  }

  /**
   * Indices are 0-based in order of appearance, so the first ? gets 0 and bind feeds it values[0].
   */
  private ExpressionRef newParameter() {
    ExpressionRef ref = ExpressionRef.parameter(parameters.size());
    parameters.add(ref);
    return ref;
  }

  // ---- tokens ----

  private void tokenize() throws SQLException {
    // A -- comment runs to the end of the line and produces no token.
    int i = 0, n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
        while (i < n && sql.charAt(i) != '\n') i++;
      } else if (c == '\'') {
        // Inside a string two quotes stand for one, so 'it''s' gives it's. A string without a
        // closing quote fails, reporting the 1-based position of its opening quote.
        StringBuilder sb = new StringBuilder();
        int start = i++;
        while (true) {
          if (i >= n) throw new SQLSyntaxErrorException("Unterminated string starting at position " + (start + 1) + ": " + sql, "42000");
          char d = sql.charAt(i++);
          if (d == '\'') {
            if (i < n && sql.charAt(i) == '\'') {
              sb.append('\'');
              i++;
            } else {
              break;
            }
          } else {
            sb.append(d);
          }
        }
        tokens.add(new Token(Kind.STRING, sb.toString(), start));
      } else if (c == '[' || c == '"' || c == '`') {
        // Bracketed, double-quoted and backquoted names end at the first matching closing
        // character, with no escape, and may hold spaces or reserved words.
        char close = c == '[' ? ']' : c;
        int end = sql.indexOf(close, i + 1);
        if (end < 0) throw new SQLSyntaxErrorException("Unterminated name starting at position " + (i + 1) + ": " + sql, "42000");
        tokens.add(new Token(Kind.QUOTED, sql.substring(i + 1, end), i));
        i = end + 1;
      } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
        int start = i;
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
        if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
          i++;
          if (i < n && (sql.charAt(i) == '+' || sql.charAt(i) == '-')) i++;
          while (i < n && Character.isDigit(sql.charAt(i))) i++;
        }
        tokens.add(new Token(Kind.NUMBER, sql.substring(start, i), start));
      } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$') {
        int start = i;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0)) i++;
        tokens.add(new Token(Kind.WORD, sql.substring(start, i), start));
      } else if (c == '?') {
        tokens.add(new Token(Kind.PARAM, "?", i++));
      } else {
        // Two-character operators are tried first so that <= is not split into < and =. A lone !
        // or | is an unexpected character.
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||")) {
          tokens.add(new Token(Kind.SYMBOL, two, i));
          i += 2;
        } else if ("=<>(),.*+-/;{}".indexOf(c) >= 0) {
          tokens.add(new Token(Kind.SYMBOL, String.valueOf(c), i++));
        } else {
          throw new SQLSyntaxErrorException("Unexpected character '" + c + "' at position " + (i + 1) + ": " + sql, "42000");
        }
      }
    }
    // Three END tokens let peek and the fixed lookaheads at index + 1 and index + 2 read past the
    // last real token, since the cursor is never moved over an END.
    tokens.add(new Token(Kind.END, "", n));
    tokens.add(new Token(Kind.END, "", n));
    tokens.add(new Token(Kind.END, "", n));
  }

  private Token peek() {
    return tokens.get(index);
  }

  private static String upper(Token t) {
    // Non-word tokens upper-case to an empty string, so keyword tests never match strings, quoted
    // names or symbols.
    return t.kind == Kind.WORD ? t.text.toUpperCase() : "";
  }

  private boolean isWord(String w) {
    return upper(peek()).equals(w);
  }

  private boolean acceptWord(String w) {
    if (!isWord(w)) return false;
    index++;
    return true;
  }

  private void expectWord(String w) throws SQLException {
    if (!acceptWord(w)) throw error(w);
  }

  private boolean peekSymbol(String s) {
    return peek().kind == Kind.SYMBOL && peek().text.equals(s);
  }

  private boolean acceptSymbol(String s) {
    if (!peekSymbol(s)) return false;
    index++;
    return true;
  }

  private void expectSymbol(String s) throws SQLException {
    if (!acceptSymbol(s)) throw error("'" + s + "'");
  }

  /** A name: a word that is not reserved, or a quoted name. */
  private String identifier() throws SQLException {
    Token t = peek();
    // Quoted names are accepted even when they spell a reserved word.
    if (t.kind == Kind.QUOTED || t.kind == Kind.WORD && !RESERVED.contains(upper(t))) {
      index++;
      return t.text;
    }
    throw error("a name");
  }

  /** A column name, optionally qualified with the table. */
  private String columnName() throws SQLException {
    // Qualifiers are read and dropped: a.b.c yields c.
    String name = identifier();
    while (acceptSymbol(".")) name = identifier();
    return name;
  }

  /**
   * Built rather than thrown, so callers write throw error(...). It reports the current token
   * without moving the cursor, at pos + 1, so a token at offset 0 is reported at position 1.
   */
  private SQLException error(String expected) {
    Token t = peek();
    String near = t.kind == Kind.END ? "the end of the statement" : "'" + t.text + "'";
    return new SQLSyntaxErrorException("Syntax error at position " + (t.pos + 1) + " near " + near + ": expected "
        + expected + ". SQL: " + sql, "42000");
  }
}
