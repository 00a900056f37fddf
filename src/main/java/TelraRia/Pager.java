package TelraRia;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The properties of one table, view or procedure: its names, its type and the script's table
 * properties (rsb:info attributes, and each top-level rsb:set as "OTHER:" + the upper-cased
 * attribute name), read case-insensitively.
 */
public class Pager {
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String tableType;
  private final String description;
  private final String title;
  private final boolean hidden;
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  /**
   * @param tableType "TABLE", "VIEW" or "PROCEDURE"
   * @param title the script's title, null when it is the table name
   * @param hidden the object is left out of metadata listings
   * @param optionalAttrs further properties as alternating name and value, or null
   */
  public Pager(String catalog, String schema, String tableName, String tableType, String description, String title,
      boolean hidden, ArrayList optionalAttrs) {
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.tableType = tableType;
    this.description = description;
    this.title = title;
    this.hidden = hidden;
    if (optionalAttrs != null) {
      for (int i = 0; i + 1 < optionalAttrs.size(); i += 2) {
        setProperty(String.valueOf(optionalAttrs.get(i)), (String)optionalAttrs.get(i + 1));
      }
    }
  }

  void setProperty(String name, String value) {
    properties.put(name, value);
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

  public String getTableType() {
    return tableType;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title == null ? tableName : title;
  }

  public boolean isHidden() {
    return hidden;
  }

  /** A table property by case-insensitive name, such as "OTHER:SELECTSOAPMETHOD", or null. */
  public String getProperty(String name) {
    return properties.get(name);
  }

  /** The names of the table properties, in sorted order. */
  public Set<String> getPropertyNames() {
    return properties.keySet();
  }
}
