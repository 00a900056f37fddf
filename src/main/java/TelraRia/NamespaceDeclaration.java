package TelraRia;

/**
 * The XML declaration of a namespace prefix (xmlns:prefix="uri").
 */
class NamespaceDeclaration {
  String declaration;

  void set(String prefix, String uri) {
    // Only the URI is escaped; the prefix is written as given.
    declaration = "xmlns:" + prefix + "=\"" + XmlUtil.escape(uri) + "\"";
  }
}
