package TelraRia;

import cdata.jdbc.googleadsmanager.ISchemaDefinition;

/**
 * A schema definition given through the public ISchemaDefinition interface.
 */
public class SchemaDefinitionWrapper extends SchemaDefinition {
  private final ISchemaDefinition definition;

  public SchemaDefinitionWrapper(ISchemaDefinition definition) {
    this.definition = definition;
  }

  @Override
  public String getSchema(String name) {
    // Whatever the wrapped definition returns, null included, is returned unchanged. Null means it
    // holds no script for the name.
    return definition.getSchema(name);
  }
}
