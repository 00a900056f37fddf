package TelraRia;

/**
 * BinaryData class is used to hold the binary data and other entry 
 * related information.
 */
public class BinaryData extends DataEntry {

  /**
   * The binary data.
   */
  protected byte[] data;
  
  public BinaryData() {
    // Empty strings stand in for the parent id, name and description.
    this("", "", "");
  }
  
  public BinaryData(String parentId, String name, String description) {
    super(parentId, name, description);
  }
  
  /**
   * Creates the entry with the given data; the id is passed for both of
   * the first two attributes.
   */
  public BinaryData(byte[] data, String remoteId, String name) {
    // The remote id fills both the parent-id and name slots, and the last argument becomes the
    // description.
    super(remoteId, remoteId, name);
    // The array is stored as given; later changes by the caller show through getBytes().
    this.data = data;
  }
  
  public String getValue() {
    return getText();
  }
  
  /**
   * Get the byte array
   */
  public byte[] getBytes() {
    return data;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Shallow clone: the copy shares the same data array.
    return super.clone();
  }
}
