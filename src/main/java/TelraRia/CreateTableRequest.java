package TelraRia;

/**
 * A CREATE TABLE to send: the table and its columns (none when null).
 */
public class CreateTableRequest {
  final TableMetadata[] columns;
  /**
   * Not final, because it is set after construction through setTableName.
   */
  TableName tableName;

  public CreateTableRequest(TableMetadata[] columns) {
    this.columns = columns;
  }

  public void setTableName(TableName tableName) {
    this.tableName = tableName;
  }
}
