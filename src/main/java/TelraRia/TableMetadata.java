package TelraRia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata of ONE column of a table, view or procedure: name, SQL type, flags and every
 * script property (keys read case-insensitively, such as "OTHER:REALNAME").
 */
public class TableMetadata {
  private final int ordinal;
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String realName;
  private final String name;
  private final String typeName;
  private final int dataType;
  private final int columnSize;
  private final int precision;
  private final int scale;
  private final boolean key;
  private final boolean readOnly;
  private final boolean required;
  private final boolean nullable;
  private final boolean autoIncrement;
  private final boolean unique;
  private final boolean hidden;
  private final String description;
  private final String references;
  /**
   * Keys are case-insensitive. If the given properties hold two keys that differ only in case,
   * which value is kept depends on Hashtable iteration order.
   */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  /**
   * @param realName the name the service uses, null when it is the column name
   * @param typeName the script type name (such as "long"), null to derive it from the SQL type
   * @param properties further column properties, or null
   */
  public TableMetadata(int ordinal, String catalog, String schema, String tableName, String realName, String name,
      String typeName, int dataType, int columnSize, int precision, int scale, boolean key, boolean readOnly,
      boolean required, boolean nullable, boolean autoIncrement, boolean unique, boolean hidden, String description,
      String references, Hashtable properties) {
    this.ordinal = ordinal;
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.realName = realName;
    this.name = name;
    // The name is derived when none is given, so this is never null. For example, Types.SMALLINT
    // gives "int".
    this.typeName = typeName == null ? typeNameOf(dataType) : typeName;
    this.dataType = dataType;
    this.columnSize = columnSize;
    this.precision = precision;
    this.scale = scale;
    this.key = key;
    this.readOnly = readOnly;
    this.required = required;
    this.nullable = nullable;
    this.autoIncrement = autoIncrement;
    this.unique = unique;
    this.hidden = hidden;
    this.description = description;
    this.references = references;
    if (properties != null) {
      for (Object k : properties.keySet()) {
        Object v = properties.get(k);
        this.properties.put(String.valueOf(k), v == null ? null : String.valueOf(v));
      }
    }
  }

  /** The java.sql.Types value of a script type name (xs:type). */
  public static int sqlTypeOf(String xsType) {
    // Null is treated as "string", and the name is lower-cased, so "Long" gives BIGINT. Unknown
    // names give VARCHAR.
    String t = xsType == null ? "string" : xsType.toLowerCase();
    switch (t) {
      case "long": return Types.BIGINT;
      case "int": case "integer": return Types.INTEGER;
      case "double": return Types.DOUBLE;
      case "decimal": return Types.DECIMAL;
      // "float" means single precision (REAL). Types.FLOAT maps back to "double", not to "float".
      case "float": return Types.REAL;
      case "boolean": case "bool": return Types.BOOLEAN;
      case "datetime": return Types.TIMESTAMP;
      case "date": return Types.DATE;
      case "time": return Types.TIME;
      case "binary": case "base64binary": return Types.VARBINARY;
      default: return Types.VARCHAR;
    }
  }

  /** The script type name of a java.sql.Types value. */
  public static String typeNameOf(int sqlType) {
    // The mapping does not always round-trip: SMALLINT gives "int", which sqlTypeOf turns into
    // INTEGER.
    switch (sqlType) {
      case Types.BIGINT: return "long";
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "int";
      case Types.DOUBLE: case Types.FLOAT: return "double";
      case Types.REAL: return "float";
      case Types.DECIMAL: case Types.NUMERIC: return "decimal";
      case Types.BOOLEAN: case Types.BIT: return "boolean";
      case Types.TIMESTAMP: return "datetime";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      case Types.VARBINARY: case Types.BINARY: case Types.LONGVARBINARY: return "binary";
      default: return "string";
    }
  }

  public int getOrdinal() {
    return ordinal;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return name;
  }

  /** The name the service uses for the column (OTHER:REALNAME), else the column name. */
  public String getRealName() {
    return realName == null ? name : realName;
  }

  /** The java.sql.Types value. */
  public int getDataType() {
    return dataType;
  }

  /** The script type name, such as "string" or "long". */
  public String getTypeName() {
    return typeName;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  /** The column identifies the row: it is a key column. */
  public boolean isIdColumn() {
    return key;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isRequired() {
    return required;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  public boolean isUnique() {
    return unique;
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getDescription() {
    return description;
  }

  /** The referenced column ("Table.Column"), or null. */
  public String getReferences() {
    return references;
  }

  /** A column property by case-insensitive key ("info:x" also finds the script attribute x), or null. */
  public String getProperty(String propertyName) {
    String value = properties.get(propertyName);
    // The prefix check ignores case, and 5 is the length of "info:". For example, "INFO:foo" looks
    // up "INFO:foo" first and then "foo".
    if (value == null && propertyName.regionMatches(true, 0, "info:", 0, 5)) {
      value = properties.get(propertyName.substring(5));
    }
    return value;
  }
}
