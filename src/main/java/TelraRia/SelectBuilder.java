package TelraRia;

/**
 * A table reference as the rewriters use it; built with TableName.builder.
 */
public class SelectBuilder extends TableName {
  /**
   * Instances come only through TableName.Builder in this package.
   */
  SelectBuilder(TableName.Builder b) {
    super(b);
  }
}
