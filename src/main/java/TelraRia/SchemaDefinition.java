package TelraRia;

/**
 * A schema the caller hands to the connection; it is used for its tables and procedures before
 * the built-in catalog.
 */
public abstract class SchemaDefinition {
  /**
   * The schema script for a table, view or procedure name, or null when this definition does
   * not hold it.
   */
  public abstract String getSchema(String name);
}
