package TelraRia;

/**
 * A column type of a database: its names, java.sql.Types code (and the standard code it is based
 * on, for a type of the database's own), size, how it is written in CREATE TABLE ({0}: the create
 * params) and how its literals are written.
 */
public class ColumnTypeInfo {
  public String typeName;
  public String nativeTypeName;
  public int dataType;
  /**
   * Only meaningful for a type of the database's own, where it names the standard code the type is
   * built on.
   */
  public int baseDataType;
  public int columnSize;
  public String createFormat;
  public String createParams;
  public boolean fixedLength;
  public boolean nullable;
  public String literalPrefix;
  public String literalSuffix;
}
