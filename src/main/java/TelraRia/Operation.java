package TelraRia;

/**
 * An operation a script runs by name, with the handler that carries it out; a feed describes it as
 * an rsb:operation element.
 */
class Operation {
  private final String name;
  private final RequestHandler handler;

  Operation(String name, RequestHandler handler) {
    this.name = name;
    this.handler = handler;
  }

  String toXml() {
    // The name and the description go into attributes, so both are XML-escaped.
    return "<rsb:operation name=\"" + XmlUtil.escape(name) + "\" description=\"" + XmlUtil.escape(handler.getDescription()) + "\"/>\n";
  }
}
