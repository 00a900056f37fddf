package TelraRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A value in a statement: a literal, a ? parameter, or the list of values of an IN.
 */
public class ExpressionRef extends ColumnReference {
  private LiteralValue value;
  private List<ExpressionRef> listItems;
  /**
   * -1 marks a value that is not a ? parameter.
   */
  private int parameterIndex = -1;

  public ExpressionRef(LiteralValue value) {
    this.value = value;
  }

  public ExpressionRef(ValueType type, String text) {
    this(new LiteralValue(type, text));
  }

  /** The values of an IN list. */
  public ExpressionRef(List<ExpressionRef> items) {
    // A list has no single value; NULL keeps getName and getValue defined.
    this.value = LiteralValue.NULL;
    this.listItems = items;
  }

  /** A ? parameter, bound later by position. */
  static ExpressionRef parameter(int index) {
    ExpressionRef ref = new ExpressionRef(LiteralValue.NULL);
    // The value stays NULL until bind sets it.
    ref.parameterIndex = index;
    return ref;
  }

  void bind(Object v) {
    // Replaces the current value, so calling it again rebinds the parameter.
    this.value = LiteralValue.of(v);
  }

  int getParameterIndex() {
    return parameterIndex;
  }

  /** True for the values of an IN list. */
  public boolean isList() {
    return listItems != null;
  }

  /** The values of an IN list; null for a single value. */
  public List<LiteralValue> getValues() {
    if (listItems == null) return null;
    List<LiteralValue> values = new ArrayList<LiteralValue>();
    for (ExpressionRef item : listItems) values.add(item.getValue());
    return values;
  }

  @Override
  public String getName() {
    // A value without text is named NULL.
    return value.asString("NULL");
  }

  @Override
  public int getDataType() {
    return Values.sqlTypeOf(value.toObject());
  }

  @Override
  public boolean isConstant() {
    // Always constant, even a parameter that is not bound yet.
    return true;
  }

  @Override
  public LiteralValue getValue() {
    return value;
  }

  @Override
  public Object evaluate(RowScope row) {
    // An IN list evaluates to a List of the items' plain values.
    if (listItems != null) {
      List<Object> out = new ArrayList<Object>();
      for (LiteralValue v : getValues()) out.add(v.toObject());
      return out;
    }
    return value.toObject();
  }
}
