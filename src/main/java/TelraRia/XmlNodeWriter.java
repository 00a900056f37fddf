/*
 * Serialises XmlNode trees depth-first into one string without an XML declaration, each node as a
 * start tag with its attributes, then its content, then an end tag.
 */
package TelraRia;

import java.util.Map;
import java.util.Vector;

/**
 * Writes XmlNode trees back as XML text.
 */
public final class XmlNodeWriter {
    private XmlNodeWriter() {
    }

    public static String write(Vector<XmlNode> nodes) {
        StringBuilder sb = new StringBuilder();
        for (XmlNode n : nodes) write(n, sb);
        return sb.toString();
    }

    private static void write(XmlNode node, StringBuilder sb) {
        sb.append('<').append(node.name);
        for (Map.Entry<String, String> a : node.attributes.entrySet())
            sb.append(' ').append(a.getKey()).append("=\"").append(XmlUtil.escape(a.getValue())).append('"');
        sb.append('>');
        // Text is written only for leaves; a node with children writes just those children and
        // drops its own value.
        if (node.children.isEmpty()) sb.append(XmlUtil.escape(node.value));
        for (XmlNode c : node.children) write(c, sb);
        sb.append("</").append(node.name).append('>');
    }
}
