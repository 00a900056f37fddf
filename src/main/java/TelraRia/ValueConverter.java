/*
 * Turns the loosely typed values held in rows and parameters into the Java types JDBC getters
 * return, mostly by way of Values.toDecimal or Values.toTimestamp. Values that cannot be read
 * raise an SQLException with SQL state 22018, built by bad.
 */
package TelraRia;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Converts the Java values of result rows and parameters to the types JDBC getters return.
 * Each method returns its default for null.
 */
public class ValueConverter {
  private static SQLException bad(Object v, String type) {
    return new SQLException("Cannot convert value [" + v + "] to " + type + ".", "22018");
  }

  public String toText(Object v) {
    if (v == null) return null;
    if (v instanceof byte[]) return new String((byte[]) v, StandardCharsets.UTF_8);
    // Whole doubles below 1e15 print without a fraction, so 3.0 gives "3" rather than "3.0";
    // infinities, NaN and larger values keep Double's own text.
    if (v instanceof Double || v instanceof Float) {
      double d = ((Number) v).doubleValue();
      if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
    }
    return v.toString();
  }

  public BigDecimal toDecimal(Object v, BigDecimal dflt) throws SQLException {
    if (v == null) return dflt;
    // Values.toDecimal returns null for text that is not a number, which becomes the 22018 error
    // here.
    BigDecimal d = Values.toDecimal(v);
    if (d == null) throw bad(v, "a number");
    return d;
  }

  public double toDouble(Object v, double dflt) throws SQLException {
    if (v == null) return dflt;
    if (v instanceof Number) return ((Number) v).doubleValue();
    return toDecimal(v, null).doubleValue();
  }

  public float toFloat(Object v, float dflt) throws SQLException {
    return v == null ? dflt : (float) toDouble(v, dflt);
  }

  public long toLong(Object v, long dflt) throws SQLException {
    if (v == null) return dflt;
    // Integral boxes are widened directly and dates give epoch milliseconds. Anything else goes
    // through BigDecimal, whose longValue drops the fraction, so "2.9" gives 2.
    if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
    if (v instanceof java.util.Date) return ((java.util.Date) v).getTime();
    return toDecimal(v, null).longValue();
  }

  public int toInt(Object v, int dflt) throws SQLException {
    return v == null ? dflt : (int) toLong(v, dflt);
  }

  public short toShort(Object v, short dflt) throws SQLException {
    return v == null ? dflt : (short) toLong(v, dflt);
  }

  public byte toByte(Object v, byte dflt) throws SQLException {
    return v == null ? dflt : (byte) toLong(v, dflt);
  }

  public boolean toBoolean(Object v, boolean dflt) throws SQLException {
    if (v == null) return dflt;
    // Numbers count as true when nonzero. Text is trimmed and matched as true/false in any case or
    // as 1/0, so " yes" throws.
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    throw bad(v, "BOOLEAN");
  }

  public Timestamp toTimestamp(Object v) throws SQLException {
    if (v == null) return null;
    // Numbers are read as epoch milliseconds. Text that Values.toTimestamp cannot read, such as a
    // time with an offset, is tried as an ISO offset date-time before failing.
    if (v instanceof Number) return new Timestamp(((Number) v).longValue());
    Timestamp t = Values.toTimestamp(v);
    if (t != null) return t;
    try {
      return Timestamp.from(java.time.OffsetDateTime.parse(v.toString().trim()).toInstant());
    } catch (java.time.format.DateTimeParseException e) {
      throw bad(v, "TIMESTAMP");
    }
  }

  public Date toDate(Object v) throws SQLException {
    if (v == null || v instanceof Date) return (Date) v;
    return new Date(toTimestamp(v).getTime());
  }

  public Time toTime(Object v) throws SQLException {
    if (v == null || v instanceof Time) return (Time) v;
    // Texts of at most eight characters, as in 10:30:00, are read as a time of day; longer ones go
    // through toTimestamp.
    if (v instanceof String && ((String) v).trim().length() <= 8) {
      try {
        return Time.valueOf(((String) v).trim());
      } catch (IllegalArgumentException e) {
        throw bad(v, "TIME");
      }
    }
    return new Time(toTimestamp(v).getTime());
  }

  public byte[] toBytes(Object v) {
    if (v == null || v instanceof byte[]) return (byte[]) v;
    // Non-binary values become the UTF-8 bytes of their toText form.
    return toText(v).getBytes(StandardCharsets.UTF_8);
  }
}
