/*
 * STAND-IN for the Google Ad Manager API (not the real service): evaluates the PQL statements of
 * get...ByStatement and perform...Action over the stand-in's in-memory entities.
 * WHERE (=, !=, <, >, <=, >=, LIKE, IN, IS [NOT] NULL, AND, OR, NOT, parentheses),
 * ORDER BY, LIMIT, OFFSET, bind values :name from the statement's values. Field names ignore case.
 */
package stubs;

import static stubs.AdManagerStub.*;

import java.math.BigDecimal;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

final class Pql {
  /**
   * A quoted literal such as 'ACTIVE' matches no token, so it fails as UNPARSABLE here, while PQL
   * on the service accepts such literals. Only bare words, numbers and :bind names can be values.
   */
  static final Pattern TOKEN = Pattern.compile("\\s*(:\\w+|-?[\\w.]+|!=|<=|>=|[=<>(),])");
  static final Pattern DT = Pattern.compile("(\\d{4}-\\d{1,2}-\\d{1,2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?))?\\s*(\\S*)");
  private final List<String> t = new ArrayList<>();
  private final Map<String, Object> binds;
  private int i;

  private Pql(String q, Map<String, Object> binds) {
    this.binds = binds;
    Matcher m = TOKEN.matcher(q);
    int at = 0;
    while (at < q.length() && !q.substring(at).isBlank()) {
      if (!m.find(at) || m.start() != at) throw error(q.substring(at));
      t.add(m.group(1));
      at = m.end();
    }
  }

  /** Rows matching the statement, ordered and cut; meta gets the total before LIMIT/OFFSET and the offset. */
  static List<Element> select(List<Element> rows, Element statement, int[] meta) {
    Map<String, Object> b = new HashMap<>();
    for (Element v : children(statement, "values")) b.put(text(child(v, "key")), bind(child(v, "value")));
    Pql p = new Pql(text(child(statement, "query")), b);
    Predicate<Element> where = p.accept("WHERE") ? p.or() : e -> true;
    Comparator<Element> order = null;
    if (p.accept("ORDER")) {
      p.expect("BY");
      do {
        String f = p.next();
        Comparator<Element> c = (x, y) -> {
          List<String> a = values(x, f), z = values(y, f);
          return a.isEmpty() || z.isEmpty() ? Boolean.compare(!a.isEmpty(), !z.isEmpty()) : cmp(a.get(0), z.get(0));
        };
        if (p.accept("DESC")) c = c.reversed();
        else p.accept("ASC");
        order = order == null ? c : order.thenComparing(c);
      } while (p.accept(","));
    }
    long limit = p.accept("LIMIT") ? p.number() : Integer.MAX_VALUE, offset = p.accept("OFFSET") ? p.number() : 0;
    if (p.i < p.t.size()) throw error(p.t.get(p.i));
    List<Element> r = new ArrayList<>();
    for (Element e : rows) if (where.test(e)) r.add(e);
    if (order != null) r.sort(order);
    meta[0] = r.size();
    meta[1] = (int) offset;
    return new ArrayList<>(r.subList((int) Math.min(offset, r.size()), (int) Math.min(r.size(), offset + limit)));
  }

  private Predicate<Element> or() {
    Predicate<Element> l = and();
    while (accept("OR")) l = l.or(and());
    return l;
  }

  private Predicate<Element> and() {
    Predicate<Element> l = unary();
    while (accept("AND")) l = l.and(unary());
    return l;
  }

  private Predicate<Element> unary() {
    if (accept("NOT")) return unary().negate();
    if (accept("(")) {
      Predicate<Element> e = or();
      expect(")");
      return e;
    }
    String f = next();
    if (accept("IS")) {
      boolean isNot = accept("NOT");
      expect("NULL");
      return e -> values(e, f).isEmpty() != isNot;
    } else if (accept("IN")) {
      expect("(");
      List<String> in = new ArrayList<>();
      do in.addAll(literal()); while (accept(","));
      expect(")");
      return e -> values(e, f).stream().anyMatch(v -> in.stream().anyMatch(w -> cmp(v, w) == 0));
    } else if (accept("LIKE")) {
      StringBuilder rx = new StringBuilder();
      for (char c : single().toCharArray()) rx.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      Pattern like = Pattern.compile(rx.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      return e -> values(e, f).stream().anyMatch(v -> like.matcher(v).matches());
    } else {
      String op = next(), w = single();
      if (op.equals("!=")) return e -> !values(e, f).isEmpty() && values(e, f).stream().allMatch(v -> cmp(v, w) != 0);
      if (!op.matches("=|<|>|<=|>=")) throw error(op);
      return e -> values(e, f).stream().anyMatch(v -> {
        int c = cmp(v, w);
        return op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
      });
    }
  }

  /** A number or a bind value; a SetValue bind gives several. */
  @SuppressWarnings("unchecked")
  private List<String> literal() {
    String s = next();
    if (s.startsWith(":")) {
      if (!binds.containsKey(s.substring(1))) throw new Fault("PublisherQueryLanguageContextError.UNDECLARED_BIND_VARIABLE", s);
      Object v = binds.get(s.substring(1));
      return v instanceof List ? (List<String>) v : Collections.singletonList((String) v);
    }
    return List.of(s);
  }

  private String single() {
    List<String> l = literal();
    if (l.size() != 1) throw error("set value");
    return l.get(0);
  }

  private long number() {
    try { return Long.parseLong(single()); } catch (NumberFormatException e) { throw error(t.get(i - 1)); }
  }

  private boolean accept(String s) {
    if (i < t.size() && t.get(i).equalsIgnoreCase(s)) { i++; return true; }
    return false;
  }

  private void expect(String s) { if (!accept(s)) throw error(i < t.size() ? t.get(i) : "end of statement"); }

  private String next() {
    if (i >= t.size()) throw error("end of statement");
    return t.get(i++);
  }

  private static Fault error(String at) { return new Fault("PublisherQueryLanguageSyntaxError.UNPARSABLE", at); }

  /** A bind value: text, a date/date-time structure as text, or the list of a SetValue; a BooleanValue of 1/0 reads true/false. */
  static Object bind(Element v) {
    if (v == null) return null;
    if (type(v).equals("BooleanValue")) return text(child(v, "value")).matches("1|true") ? "true" : "false";
    if (type(v).equals("SetValue")) {
      List<String> l = new ArrayList<>();
      for (Element s : children(v, "values")) l.add((String) bind(s));
      return l;
    }
    Element inner = child(v, "value");
    return inner == null ? text(v) : value(inner);
  }

  /** The values of a field (several for arrays); empty when absent. A creative holds width, height and isAspectRatio in its size. */
  static List<String> values(Element e, String field) {
    List<String> r = new ArrayList<>();
    if (e.getTagName().equals("Creatives") && field.matches("(?i)width|height|isAspectRatio")) e = child(e, "size");
    for (Element c : children(e, field)) if (!value(c).isEmpty()) r.add(value(c));
    return r;
  }

  /** Text of a field; a DateTime becomes "y-m-dTHH:mm:ss zone", a Date "y-m-d". */
  static String value(Element c) {
    Element d = child(c, "date");
    if (d == null && child(c, "year") != null) d = c;
    if (d == null) return text(c);
    String day = text(child(d, "year")) + "-" + text(child(d, "month")) + "-" + text(child(d, "day"));
    if (d == c) return day;
    return String.format("%sT%02d:%02d:%02d %s", day, num(child(c, "hour")), num(child(c, "minute")), num(child(c, "second")),
        text(child(c, "timeZoneId"))).trim();
  }

  private static int num(Element e) { return text(e).isEmpty() ? 0 : Integer.parseInt(text(e)); }

  /** Compares a field value with another value: as numbers, as date-times, as booleans or as text. */
  static int cmp(String a, String b) {
    try { return new BigDecimal(a).compareTo(new BigDecimal(b)); } catch (NumberFormatException ignored) {}
    ZonedDateTime x = when(a, null), y = x == null ? null : when(b, x.getZone());
    if (y != null) return x.toInstant().compareTo(y.toInstant());
    if (a.matches("(?i)true|false")) return a.compareToIgnoreCase(b);
    return a.compareTo(b);
  }

  static ZonedDateTime when(String s, ZoneId def) {
    Matcher m = DT.matcher(s.trim());
    if (!m.matches()) return null;
    ZoneId z = def == null ? ZoneOffset.UTC : def;
    try { if (!m.group(3).isEmpty()) z = ZoneId.of(m.group(3), ZoneId.SHORT_IDS); } catch (DateTimeException ignored) {}
    LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2));
    return ZonedDateTime.of(LocalDate.parse(m.group(1), DateTimeFormatter.ofPattern("y-M-d")), time, z);
  }
}
