package TelraRia;

/**
 * An entry of a feed or store: the id of its parent, its name, and its text (the description).
 */
public class DataEntry implements Cloneable {
  protected String parentId;
  protected String name;
  protected String description;

  public DataEntry(String parentId, String name, String description) {
    this.parentId = parentId;
    this.name = name;
    this.description = description;
  }

  public String getText() {
    // The text is the description alone. Name and parentId are not part of it.
    return description;
  }
}
