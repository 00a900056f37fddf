package TelraRia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP request under construction. Paths are relative to soap:Header (setElement) or soap:Body
 * (setValue, addValue, appendXml), use "/" between element names, "x[n]" for the n-th element named
 * x counting from 0 (a bare name is the first), and "@name" after the last element for an attribute.
 * Missing elements are created in the order they are written.
 */
public class XmlDocument {
    private final Document doc;
    private final Element header;
    private final Element body;

    public XmlDocument(Document envelope) {
        this.doc = envelope;
        Element h = null, b = null;
        // When the envelope lacks either child, the matching field stays null.
        for (Element e : XmlUtil.childElements(envelope.getDocumentElement())) {
            if (XmlUtil.sameName(e.getTagName(), "Header")) h = e;
            else if (XmlUtil.sameName(e.getTagName(), "Body")) b = e;
        }
        this.header = h;
        this.body = b;
    }

    /** Sets an attribute, such as a namespace declaration, on the envelope. */
    public void addAttribute(String name, String value) {
        // A null value is written as an empty attribute.
        doc.getDocumentElement().setAttribute(name, value == null ? "" : value);
    }

    /** Sets an element's text or attribute under soap:Header. */
    public void setElement(String path, String value) {
        set(header, path, value);
    }

    /** Sets an element's text or attribute under soap:Body. */
    public void setValue(String path, String value) {
        set(body, path, value);
    }

    /**
     * Adds a value to the element under soap:Body: as text when asText is set, otherwise as markup
     * (a value that is not well-formed markup is added as text).
     */
    public void addValue(String path, String value, boolean asText) throws ApiException {
        Element e = element(body, path);
        // Null, text without '<', and values forced to text become a text node, which output
        // escapes, so "a & b" stays literal.
        if (asText || value == null || value.indexOf('<') < 0) {
            e.appendChild(doc.createTextNode(value == null ? "" : value));
            return;
        }
        try {
            // When the fragment does not parse, it is added as text instead, so "a < b" still goes
            // in.
            importChildren(e, value);
        } catch (ApiException notMarkup) {
            e.appendChild(doc.createTextNode(value));
        }
    }

    /** Appends the elements of an XML fragment under the element at parentPath in soap:Body. */
    public void appendXml(String parentPath, String xml, boolean replace) throws ApiException {
        Element e = element(body, parentPath);
        // replace removes every existing child, text included, before the import.
        if (replace)
            while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
        importChildren(e, xml);
    }

    /** The whole envelope as text, with an XML declaration. */
    public String toXml() throws ApiException {
        return XmlUtil.toXml(doc, true);
    }

    private void importChildren(Element parent, String xml) throws ApiException {
        // Wrapping lets a value with several top-level elements or surrounding text parse as one
        // document. The wrapper itself is not copied.
        Document frag = XmlUtil.parse("<fragment>" + xml + "</fragment>");
        for (Node n = frag.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            parent.appendChild(doc.importNode(n, true));
    }

    private void set(Element base, String path, String value) {
        String elementPath = path;
        String attr = null;
        int at = path.lastIndexOf('@');
        // '@' marks an attribute only when no '/' follows it. "a/b@id" sets id on b, while "a@x/b"
        // stays an element path.
        if (at >= 0 && path.indexOf('/', at) < 0) {
            elementPath = path.substring(0, at);
            attr = path.substring(at + 1);
        }
        Element e = element(base, elementPath);
        if (attr != null) {
            e.setAttribute(attr, value == null ? "" : value);
            return;
        }
        while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
        e.appendChild(doc.createTextNode(value == null ? "" : value));
    }

    /** Finds the element at the path below base, creating what is missing. */
    private Element element(Element base, String path) {
        Element current = base;
        for (String seg : XmlUtil.segments(path)) {
            String name = XmlUtil.name(seg);
            int index = XmlUtil.index(seg);
            Element found = null;
            int n = 0;
            for (Element c : XmlUtil.childElements(current)) {
                // n counts only siblings with the same tag, compared exactly with any prefix,
                // before the increment. When nothing is found, n ends as the count of those
                // siblings.
                if (c.getTagName().equals(name) && n++ == index) {
                    found = c;
                    break;
                }
            }
            // Creates the missing siblings up to the index at the end of current's children.
            // "x[2]" with no x present creates three x elements and returns the last.
            for (; found == null && n <= index; n++) {
                Element created = doc.createElement(name);
                current.appendChild(created);
                if (n == index) found = created;
            }
            current = found;
        }
        return current;
    }
}
