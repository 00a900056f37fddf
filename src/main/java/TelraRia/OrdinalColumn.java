/*
 * Column descriptor that carries only a position plus metadata, passing 0 and nulls to its base;
 * instances come only from of().
 */
package TelraRia;

/**
 * @hidden
 */
class OrdinalColumn extends ColumnDescriptor {
  private int ordinal;

  public static OrdinalColumn of(int ordinal, ColumnMetadata metadata) {
    return new OrdinalColumn(ordinal, metadata);
  }

  private OrdinalColumn(int ordinal, ColumnMetadata metadata) {
    super(0, null, null, metadata);
    this.ordinal = ordinal;
  }

  public int getOrdinal() {
    return this.ordinal;
  }

}
