package TelraRia;

/**
 * The names an element is known by, such as "push" and "rsb:push".
 */
public class ElementName {
  private final String[] names;

  public ElementName(String... names) {
    this.names = names;
  }

  /** The node's name when it is one of these names (any case); otherwise an error. */
  public String resolve(TemplateNode node) throws TemplateException {
    for (String n : names) {
      // Matching ignores case, but the node's own spelling is returned, not the listed name.
      if (n.equalsIgnoreCase(node.name)) {
        return node.name;
      }
    }
    // No match is an error that names every accepted name.
    throw new TemplateException(node.name, "The element is not one of " + String.join(", ", names) + ".", node);
  }
}
