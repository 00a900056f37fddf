package TelraRia;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One element read from an XML document: its local name, its path from the document root (each
 * step its name, "[n]" added for the n-th repeat counting from 0), its attributes, its text and
 * its child elements.
 */
public class XmlNode {
    public String name;
    public String path;
    /**
     * The text of a leaf element; null for an element that has child elements.
     */
    public String value;
    /**
     * Keeps attributes in the order they were added, which is the order they are written in.
     */
    public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    public Vector<XmlNode> children = new Vector<>();

    public XmlNode(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
