package cdata.jdbc.googleadsmanager;

/**
 * A schema the caller supplies through GoogleAdsManagerConnection.setSchemaDefinition; it is
 * used for its tables and procedures before the built-in catalog.
 */
public interface ISchemaDefinition {
  /**
   * The schema script for a table, view or procedure name, or null when this definition does
   * not hold it.
   */
  String getSchema(String name);
}
