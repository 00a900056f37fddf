package TelraRia;

import java.util.Hashtable;

/**
 * Writes an item as RSS XML: a result as an item element, the channel's own attributes (channel set)
 * as children of the channel. An attribute becomes an element of its name: "rss:" names without a
 * prefix, names without a prefix in the anonymous namespace "x"; names starting with "_" and
 * namespace declarations are not written. A description is written as CDATA when the item's
 * "_cdata_description" is true. With typed, an attribute "name#type" gives the element of name an
 * rsb:type; without it, type attributes are left out. A prefix not declared in the namespaces
 * written so far is declared on its element.
 */
class ItemXmlWriter {
  boolean typed = true;
  private final Hashtable namespaces;
  private final boolean channel;
  private final ItemAttributes item;

  ItemXmlWriter(Hashtable namespaces, boolean channel, ItemAttributes item) {
    this.namespaces = namespaces;
    this.channel = channel;
    this.item = item;
  }

  String toXml() {
    // In channel mode there is no wrapper element; the children go straight into the channel.
    StringBuilder sb = new StringBuilder(channel ? "" : "<item>");
    boolean cdata = item != null && StringUtil.toBoolean(item.get("_cdata_description"), false);
    // A null item gives an empty item element.
    for (String name : item == null ? new String[0] : item.getKeys()) {
      // Skips internal "_" names, type attributes (written as rsb:type instead) and namespace
      // declarations.
      if (name.startsWith("_") || name.endsWith("#type") || name.regionMatches(true, 0, "xmlns:", 0, 6)) continue;
      // "rss:title" becomes <title>, "title" becomes <x:title>, and "dc:creator" stays as it is.
      String element = name.regionMatches(true, 0, "rss:", 0, 4) ? name.substring(4) : name.indexOf(':') < 0 ? "x:" + name : name;
      String type = typed ? item.get(name + "#type") : null;
      // One element per value, so a multi-valued attribute repeats its element.
      for (int j = 0; j < item.getValueCount(name); j++) {
        String value = StringUtil.valueOrDefault(item.getValue(name, j), "");
        sb.append('<').append(element);
        int colon = element.indexOf(':');
        // namespaces is not updated here, so an undeclared prefix is declared again on each of its
        // elements. A prefix with no xmlns attribute in the item gets no declaration.
        String ns = colon > 0 && !namespaces.containsKey(element.substring(0, colon)) ? item.getNamespace(element.substring(0, colon)) : null;
        if (ns != null) sb.append(" xmlns:").append(element, 0, colon).append("=\"").append(XmlUtil.escape(ns)).append('"');
        if (type != null) sb.append(" rsb:type=\"").append(XmlUtil.escape(type)).append('"');
        sb.append('>');
        // A "]]>" in the value is split across two CDATA sections so that it cannot end the
        // section early.
        if (cdata && element.equals("description")) sb.append("<![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        else sb.append(XmlUtil.escape(value));
        sb.append("</").append(element).append(">");
      }
    }
    return sb.append(channel ? "\n" : "</item>\n").toString();
  }
}
