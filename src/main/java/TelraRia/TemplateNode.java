package TelraRia;

import java.util.Vector;

/**
 * One element of a parsed script: its name as written (prefix included), its attributes, its
 * text, its children and the element object that runs it.
 */
public class TemplateNode {
  public final String name;
  public final Vector<Attribute> attributes = new Vector<Attribute>();
  /** Character offset of the element in the script text. */
  public final int location;
  /** The text directly inside the element. */
  public String text = "";
  /** The TemplateElement that runs this node, or null for a node that only holds data. */
  public Object handler;
  /**
   * Filled only through addChild, in parse order, which is also the order getChildren returns.
   */
  private final Vector<TemplateNode> children = new Vector<TemplateNode>();

  public TemplateNode(String name, int location) {
    this.name = name;
    this.location = location;
  }

  /**
   * Returns the list itself rather than a copy, so changes made by a caller change this node's
   * children.
   */
  public Vector getChildren() {
    return children;
  }

  void addChild(TemplateNode child) {
    children.add(child);
  }

  /** The value of the attribute, by case-insensitive name, or null. */
  public String getAttribute(String attrName) {
    // The first attribute whose name matches wins when the same name appears more than once in
    // different case.
    for (Attribute a : attributes) {
      if (a.getName().equalsIgnoreCase(attrName)) {
        return a.getValue();
      }
    }
    return null;
  }

  /** The name without its prefix, lower-cased ("rsb:call" gives "call"). */
  public String getLocalName() {
    // With no colon, indexOf gives -1, so the whole name is kept and only lower-cased.
    return name.substring(name.indexOf(':') + 1).toLowerCase();
  }
}
