package TelraRia;

/**
 * A column of a result: its index, name and alias, and the metadata of the table it comes from.
 */
class ColumnDescriptor {
  /**
   * The position of the column in the result. Name and alias are stored as given, and none is
   * checked for null.
   */
  final int index;
  final String name;
  final String alias;
  final ColumnMetadata metadata;

  ColumnDescriptor(int index, String name, String alias, ColumnMetadata metadata) {
    this.index = index;
    this.name = name;
    this.alias = alias;
    this.metadata = metadata;
  }
}
