/*
 * Sets the value rules behind comparisons and expressions: numbers work as BigDecimal, dates as
 * Timestamp, and everything else as text. apply gives SQL's three-valued result using compare and
 * like, arithmetic narrows BigDecimal results to Long or Double, and typed turns stored text back
 * into column types.
 */
package TelraRia;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * Comparison, conversion and arithmetic of the Java values rows and literals hold.
 */
final class Values {
  private Values() {
  }

  /** The text of a value as functions receive it; null stays null. */
  static String toText(Object v) {
    if (v == null) return null;
    if (v instanceof byte[]) return StringUtil.encode((byte[])v);
    // toPlainString avoids exponent notation, so 1 with scale -3 gives "1000" instead of "1E+3".
    if (v instanceof BigDecimal) return ((BigDecimal)v).toPlainString();
    return v.toString();
  }

  /** A number literal as Long when it is whole and fits, else Double. */
  static Object parseNumber(String text) {
    String t = text.trim();
    try {
      // Only text without a point or exponent is tried as a long. "42" gives Long 42, a 20-digit
      // number overflows and becomes a Double, and text that is no number throws
      // NumberFormatException from parseDouble.
      if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) return Long.parseLong(t);
    } catch (NumberFormatException e) {
      // too large for a long: read as a double below
    }
    return Double.parseDouble(t);
  }

  static int sqlTypeOf(Object v) {
    if (v instanceof Long) return Types.BIGINT;
    if (v instanceof Integer) return Types.INTEGER;
    if (v instanceof Double || v instanceof Float) return Types.DOUBLE;
    if (v instanceof BigDecimal) return Types.DECIMAL;
    if (v instanceof Boolean) return Types.BOOLEAN;
    if (v instanceof Timestamp) return Types.TIMESTAMP;
    if (v instanceof java.sql.Date) return Types.DATE;
    if (v instanceof byte[]) return Types.VARBINARY;
    return Types.VARCHAR;
  }

  /** A non-null value as a number; null when it is not one. */
  static BigDecimal toDecimal(Object v) {
    if (v instanceof BigDecimal) return (BigDecimal)v;
    // valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its exact binary
    // expansion.
    if (v instanceof Double || v instanceof Float) return BigDecimal.valueOf(((Number)v).doubleValue());
    if (v instanceof Number) return BigDecimal.valueOf(((Number)v).longValue());
    if (v instanceof Boolean) return ((Boolean)v) ? BigDecimal.ONE : BigDecimal.ZERO;
    try {
      // Other values are parsed from their trimmed text, and "abc" gives null.
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** A non-null date or "yyyy-MM-dd[ HH:mm:ss[.f]]" text (T may stand for the blank) as a Timestamp; null when it is not one. */
  static Timestamp toTimestamp(Object v) {
    if (v instanceof Timestamp) return (Timestamp)v;
    if (v instanceof java.util.Date) return new Timestamp(((java.util.Date)v).getTime());
    // Every T becomes a blank so ISO text fits Timestamp.valueOf. Ten characters or fewer are read
    // as a date at local midnight.
    String s = v.toString().trim().replace('T', ' ');
    try {
      return s.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** Compares two non-null values: as numbers, dates or booleans when either side is one, else as text. */
  static int compare(Object a, Object b) {
    // The first matching branch decides. A Number on either side, or a Boolean against a
    // non-Boolean, compares as decimals with true as 1, so 10 against "9" is positive although as
    // text "10" sorts first. A side that will not convert falls to text.
    if (a instanceof Number || b instanceof Number || a instanceof Boolean && !(b instanceof Boolean)) {
      BigDecimal x = toDecimal(a), y = toDecimal(b);
      if (x != null && y != null) return x.compareTo(y);
    } else if (a instanceof java.util.Date || b instanceof java.util.Date) {
      Timestamp x = toTimestamp(a), y = toTimestamp(b);
      if (x != null && y != null) return x.compareTo(y);
    } else if (a instanceof Boolean && b instanceof Boolean) {
      return ((Boolean)a).compareTo((Boolean)b);
    }
    return toText(a).compareTo(toText(b));
  }

  /** SQL LIKE with % and _, ignoring case. */
  static boolean like(String text, String pattern) {
    StringBuilder re = new StringBuilder();
    // Each wildcard becomes a regex piece and every other character is quoted, so "a_%" gives a
    // quoted a, "." and ".*". DOTALL lets % span line breaks, and matches requires the whole text
    // to fit.
    for (char c : pattern.toCharArray()) {
      if (c == '%') re.append(".*");
      else if (c == '_') re.append('.');
      else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
        .matcher(text).matches();
  }

  /** Applies a comparison; null when either side is NULL (except IS / IS NOT). */
  static Boolean apply(Object left, ComparisonOperator op, Object right) {
    switch (op) {
      case IS:
        return left == null;
      case IS_NOT:
        return left != null;
      case TRUE:
        return left != null && StringUtil.toBoolean(toText(left), false);
      case FALSE:
        return left != null && !StringUtil.toBoolean(toText(left), true);
      case IN:
      case NOT_IN: {
        if (left == null) return null;
        // A match decides at once. Otherwise a null item makes the result unknown, so 3 IN (1,
        // NULL) gives null while 3 NOT IN (1, 2) gives true.
        boolean unknown = false;
        for (Object item : (List<?>)right) {
          if (item == null) unknown = true;
          else if (compare(left, item) == 0) return op == ComparisonOperator.IN;
        }
        return unknown ? null : op == ComparisonOperator.NOT_IN;
      }
      default:
        break;
    }
    // Every remaining operator yields null when either side is NULL.
    if (left == null || right == null) return null;
    switch (op) {
      case EQUAL:
        return compare(left, right) == 0;
      case NOT_EQUAL:
        return compare(left, right) != 0;
      case BIGGER:
        return compare(left, right) > 0;
      case BIGGER_EQUAL:
        return compare(left, right) >= 0;
      case SMALLER:
        return compare(left, right) < 0;
      case SMALLER_EQUAL:
        return compare(left, right) <= 0;
      case LIKE:
        return like(toText(left), toText(right));
      case CONTAINS:
        return toText(left).toLowerCase().contains(toText(right).toLowerCase());
      default:
        throw new IllegalArgumentException("The operator " + op + " cannot be evaluated.");
    }
  }

  /** Arithmetic on two values; whole numbers stay whole except for division. */
  static Object arithmetic(Operator op, Object a, Object b) throws ApiException {
    if (a == null || b == null) return null;
    if (op == Operator.CONCAT) return toText(a) + toText(b);
    BigDecimal x = toDecimal(a), y = toDecimal(b);
    if (x == null || y == null) {
      throw ApiExceptions.invalid("Cannot apply {0} to '{1}' and '{2}'.", op.getSymbol(), toText(a), toText(b));
    }
    // The result stays whole only when both inputs are Long, Integer or digit-only text: "2" plus
    // 3 gives Long 5, while 2.0 plus 3 gives Double 5.0.
    boolean whole = isWhole(a) && isWhole(b);
    BigDecimal r;
    switch (op) {
      case PLUS: r = x.add(y); break;
      case MINUS: r = x.subtract(y); break;
      case MULTIPLY: r = x.multiply(y); break;
      default:
        // Any other operator divides, always in double, so 7 over 2 gives 3.5 even for whole
        // inputs; a zero divisor is refused first.
        if (y.signum() == 0) throw ApiExceptions.invalid("Division by zero.");
        return x.doubleValue() / y.doubleValue();
    }
    return whole ? (Object)r.longValue() : (Object)r.doubleValue();
  }

  private static boolean isWhole(Object v) {
    if (v instanceof Long || v instanceof Integer) return true;
    if (v instanceof String) return ((String)v).trim().matches("-?\\d+");
    return false;
  }

  /** A value read as text from a table's row, as the Java type of its column's java.sql.Types type. */
  static Object typed(String text, int sqlType) {
    // Empty text after trimming gives null for numeric, boolean, timestamp and date columns; types
    // not listed return the text as given, untrimmed.
    if (text == null) return null;
    String t = text.trim();
    try {
      switch (sqlType) {
        case Types.BIGINT: return t.isEmpty() ? null : Long.parseLong(t);
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return t.isEmpty() ? null : Integer.parseInt(t);
        case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
          return t.isEmpty() ? null : Double.parseDouble(t);
        case Types.BOOLEAN: case Types.BIT: return t.isEmpty() ? null : StringUtil.parseBoolean(t, false);
        case Types.TIMESTAMP: {
          if (t.isEmpty()) return null;
          java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME;
          // Text with a time and an offset (Z, or a sign with hours and minutes) is parsed as ISO.
          // Blanks become T and an offset like +0200 becomes +02:00.
          if (t.matches(".*[T ]\\d\\d:\\d\\d(:\\d\\d(\\.\\d+)?)?([+-]\\d\\d:?\\d\\d|Z)$")) {
            String iso = t.replace(' ', 'T').replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
            return Timestamp.from(java.time.OffsetDateTime.parse(iso, f).toInstant());
          }
          Timestamp ts = toTimestamp(t);
          // Without an offset the text is read by toTimestamp as local time, and unreadable text
          // is kept as is.
          return ts == null ? text : ts;
        }
        // Only the first ten characters, the date part, are read.
        case Types.DATE: return t.isEmpty() ? null : java.sql.Date.valueOf(t.length() > 10 ? t.substring(0, 10) : t);
        case Types.VARBINARY: case Types.BINARY: case Types.LONGVARBINARY: return java.util.Base64.getDecoder().decode(t);
        default: return text;
      }
    } catch (RuntimeException e) {
      return text;
    }
  }
}
