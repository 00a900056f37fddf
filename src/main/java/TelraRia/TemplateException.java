package TelraRia;

/**
 * An error in a script element, reported with the element name and its position in the script.
 */
public class TemplateException extends ApiException {
  public TemplateException(String elementName, String message, TemplateNode source) {
    // With no source node, the whole position part is left out and only the name stays in
    // brackets.
    super("script", "[" + elementName + (source == null ? "" : " at position " + source.location) + "] " + message);
  }
}
