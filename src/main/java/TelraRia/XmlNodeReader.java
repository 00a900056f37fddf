/*
 * Parses XML text, selects the elements at a path with XmlUtil.select, and converts each into an
 * XmlNode tree whose paths count repeated names from 0, with the first left unnumbered.
 */
package TelraRia;

import java.util.List;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Reads the elements at an absolute path of an XML text into XmlNode trees.
 */
public class XmlNodeReader {

    /**
     * Returns one XmlNode per element at xpath (names compared without prefixes). With trim set,
     * leaf texts lose their surrounding white space.
     */
    public Vector<XmlNode> read(String xpath, String format, String text, boolean trim) throws ApiException {
        // Only the format name xml, in any case, is accepted.
        if (!"xml".equalsIgnoreCase(format))
            throw ApiExceptions.unsupported("The format {0} is not supported.", format);
        Vector<XmlNode> nodes = new Vector<>();
        List<Element> found = XmlUtil.select(XmlUtil.parse(text), xpath);
        // The path gets one leading slash and no trailing slash, so "a/b/" becomes "/a/b"; the
        // second match is then "/a/b[1]".
        String base = xpath.endsWith("/") ? xpath.substring(0, xpath.length() - 1) : xpath;
        if (!base.startsWith("/")) base = "/" + base;
        for (int i = 0; i < found.size(); i++) {
            String path = i == 0 ? base : base + "[" + i + "]";
            nodes.add(toNode(found.get(i), path, trim));
        }
        return nodes;
    }

    private XmlNode toNode(Element e, String path, boolean trim) {
        XmlNode node = new XmlNode(XmlUtil.localName(e.getTagName()), null);
        node.path = path;
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            node.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        List<Element> kids = XmlUtil.childElements(e);
        // Elements without child elements keep their text, and elements with children keep a null
        // value.
        if (kids.isEmpty()) {
            String text = e.getTextContent();
            node.value = trim ? text.trim() : text;
            return node;
        }
        // Per-name counters number repeats among siblings: children x, y, x get paths ending x, y
        // and x[1].
        java.util.Map<String, Integer> seen = new java.util.HashMap<>();
        for (Element c : kids) {
            String name = XmlUtil.localName(c.getTagName());
            int n = seen.merge(name, 1, Integer::sum) - 1;
            node.children.add(toNode(c, path + "/" + name + (n == 0 ? "" : "[" + n + "]"), trim));
        }
        return node;
    }
}
