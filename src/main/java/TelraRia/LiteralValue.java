package TelraRia;

import java.math.BigDecimal;

/**
 * A typed literal value: a string, a number, a boolean or NULL; bound parameters keep their Java value.
 */
public class LiteralValue extends FieldLiteral {
  /**
   * One shared NULL, with a null value and no dataType.
   */
  public static final LiteralValue NULL = new LiteralValue(ValueType.NULL, null);
  private final ValueType type;
  private Object bound;

  public LiteralValue(ValueType type, String text) {
    this.type = type;
    this.value = text;
    this.qualifier = "";
    // STRING maps to varchar, NUMBER to numeric, BOOLEAN to bit, and NULL to no type.
    this.dataType = type == ValueType.STRING ? "varchar" : type == ValueType.NUMBER ? "numeric" : type == ValueType.BOOLEAN ? "bit" : null;
  }

  /** The literal for a Java value (a parameter or a computed constant). */
  public static LiteralValue of(Object v) {
    if (v == null) return NULL;
    LiteralValue lv;
    // toPlainString avoids exponent text: 1E+3 becomes "1000".
    if (v instanceof BigDecimal) lv = new LiteralValue(ValueType.NUMBER, ((BigDecimal)v).toPlainString());
    else if (v instanceof Number) lv = new LiteralValue(ValueType.NUMBER, v.toString());
    else if (v instanceof Boolean) lv = new LiteralValue(ValueType.BOOLEAN, v.toString());
    else lv = new LiteralValue(ValueType.STRING, Values.toText(v));
    // Keeps the Java object so that toObject returns it as it is instead of reparsed text.
    lv.bound = v;
    return lv;
  }

  public ValueType getType() {
    return type;
  }

  /** The value as an int, or the default when it is NULL or not a number. */
  public int asInt(int dflt) {
    Object o = toObject();
    // intValue truncates (2.9 gives 2) and wraps outside the int range.
    if (o instanceof Number) return ((Number)o).intValue();
    try {
      // Text is parsed as a decimal, so "2.9" gives 2; non-numeric text gives the default.
      return value == null ? dflt : new BigDecimal(value.trim()).intValue();
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  /** The value as text, or the default when it is NULL. */
  public String asString(String dflt) {
    return value == null ? dflt : value;
  }

  /** The value as a Java object: String, Long, Double, Boolean or null. */
  public Object toObject() {
    // A bound object takes precedence over the type and the text.
    if (bound != null) return bound;
    if (value == null || type == ValueType.NULL) return null;
    switch (type) {
      case NUMBER:
        return Values.parseNumber(value);
      case BOOLEAN:
        return StringUtil.toBoolean(value, false);
      default:
        return value;
    }
  }
}
