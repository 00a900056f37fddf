/*
 * Declares the writing operations a requester must provide on top of BaseRequester: row entries
 * addressed by owner or sheet, row number and event type; binary payloads keyed by column name or
 * request id; and file and folder entries with their titles, sizes and checksums. Every method
 * returns void and none declares a checked exception, so implementations report outcomes only
 * through side effects or unchecked exceptions.
 */
package TelraRia;

/**
 * Interface which has the basic writing capabilities.
 */
public interface ReportWriter extends BaseRequester{

  public void addEntry(int viewpageDirtyRows, String eventType);
  
  public void setEntry(String owner, int selectedRow, String eventType);
  
  public void replaceEntry(int lastRowNumber, String rowError);
  
  public void putEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId);
  
  public void setBinary(String columnName, byte[] binaryData);
  
  public void addBinary(String requestId, byte[] binaryData);
  
  public void addFileEntry(String entryId, String entryTitle, String fileName, boolean isUserLibrary,
      long size, String checksum, boolean wait);
  
  public void updateEntry(String remoteId, int newLibraryId, String entryTitle, String fileName, 
      String checksum);
  
  public void addFolderEntry(String folderTitle, int parentId, String n_Column1, String status, 
      String n_Printer, String[] folderId);
  
  public void addFolderDetails(String folderId, int parentId, String folderName, String description, 
      String viewUrlValue,
      long size, int entryType, byte[] thumbnailData, boolean[] flags);
  
  public void setIndexedEntry(String createdDate, int modifiedDate, String lastModifiedBy, int createdBy);
  
  /**
   * insertEntry, modifyEntry, mergeEntry and removeEntry take putEntry's arguments plus a trailing
   * status string.
   */
  public void insertEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId, String status);
  
  public void modifyEntry(String owner, int selectedRow, String eventType, String value, 
      String nodeId, String status);
  
  public void mergeEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId, String status);
  
  /**
   * clearEntry, markEntry, renameEntry and touchEntry share putEntry's exact parameter list, so
   * only the method chosen tells the operations apart.
   */
  public void clearEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId);
  
  public void markEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId);
  
  /**
   * setValue and addValue address a row by sheet name instead of owner and take no node id.
   */
  public void setValue(String sheetName, int selectedRow, String eventType, String value);
  
  public void addValue(String sheetName, int selectedRow, String eventType, String value);
  
  public void renameEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId);
  
  public void removeEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId, String status);
  
  public void touchEntry(String owner, int selectedRow, String eventType, String value,
      String nodeId);
}
