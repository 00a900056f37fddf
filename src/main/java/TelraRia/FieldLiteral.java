package TelraRia;

/**
 * A literal as written in a statement: its text, the SQL type name it is written for, and the
 * qualifier of the field it is compared with.
 */
public class FieldLiteral {
  public String qualifier;
  /**
   * The type is a SQL type name as text, not a type code.
   */
  public String dataType;
  public String value;
}
