package TelraRia;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers shared by the XML types: parsing without namespace processing (names keep their
 * prefixes), serialising, and matching paths by local name so "/Envelope/Body" and
 * "/soap:Envelope/soap:Body" name the same elements.
 */
final class XmlUtil {
    /**
     * Parsing runs with namespace processing off (the factory default), so tag names keep prefixes
     * such as soap:. Paths are matched by local name.
     */
    private XmlUtil() {
    }

    /**
     * Every failure, a DOCTYPE included, comes out as an ApiException carrying "xml" and the
     * parser's message.
     */
    static Document parse(String xml) throws ApiException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            // Any document that has a DOCTYPE is rejected outright, so no entity declared in one
            // is ever expanded.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws only on fatal
            // ones. Those are then neither printed to standard error nor able to stop the parse.
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            return b.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new ApiException("xml", "The XML could not be parsed: " + e.getMessage(), e);
        }
    }

    static String localName(String name) {
        // Only the first colon counts: "soap:Body" gives "Body", and "Body" stays "Body".
        int i = name.indexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    static List<Element> childElements(Node parent) {
        // Only direct child elements, in document order. Text, comments and deeper descendants are
        // left out.
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }

    /** The path segments of an absolute or relative path, empty ones dropped. */
    static List<String> segments(String path) {
        // "/a//b/" gives [a, b]. Both "" and "/" give an empty list.
        List<String> list = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty()) list.add(s);
        return list;
    }

    /** Splits "name[3]" into the name and the zero-based index (0 when there is none). */
    static int index(String segment) {
        int i = segment.indexOf('[');
        // "name[2]" gives 2 and "name" gives 0. After a '[' there must be a ']' and an integer, or
        // a runtime exception comes out instead of an ApiException.
        return i < 0 ? 0 : Integer.parseInt(segment.substring(i + 1, segment.indexOf(']', i)).trim());
    }

    static String name(String segment) {
        // Everything before the first '[': "Item[2]" gives "Item".
        int i = segment.indexOf('[');
        return i < 0 ? segment : segment.substring(0, i);
    }

    /**
     * Prefixes are ignored on both sides, so "soap:Body" and "env:Body" match.
     */
    static boolean sameName(String a, String b) {
        return localName(a).equals(localName(b));
    }

    /** Every element reached by the absolute path, compared by local name; [n] picks one. */
    static List<Element> select(Document doc, String path) {
        List<Element> current = new ArrayList<>();
        List<String> segs = segments(path);
        // An empty path or a document without a root gives an empty list.
        if (segs.isEmpty() || doc.getDocumentElement() == null) return current;
        Element root = doc.getDocumentElement();
        // The root is the only element at its level, so any index above 0 on the first segment
        // matches nothing. "Envelope[0]" still matches.
        if (!sameName(root.getTagName(), name(segs.get(0))) || index(segs.get(0)) > 0) return current;
        current.add(root);
        for (int s = 1; s < segs.size(); s++) {
            String seg = segs.get(s);
            List<Element> next = new ArrayList<>();
            for (Element e : current) {
                // n counts matching siblings under this one parent. So "/a/b[1]" takes the second
                // b under every a and can return several elements.
                int n = 0;
                for (Element c : childElements(e)) {
                    if (!sameName(c.getTagName(), name(seg))) continue;
                    // Without brackets every match is kept, and "b[0]" keeps only the first. The
                    // bracket test is what tells them apart, since index() gives 0 for both.
                    if (seg.indexOf('[') < 0 || n == index(seg)) next.add(c);
                    n++;
                }
            }
            // An empty level leaves no parents, so every later segment finds nothing and the
            // result is empty.
            current = next;
        }
        return current;
    }

    static String toXml(Node node, boolean declaration) throws ApiException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            // This only names UTF-8 in the declaration. A StringWriter holds characters, not
            // bytes.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter w = new StringWriter();
            // An element inside a document goes out as a copy that declares its ancestors'
            // prefixes, so the text parses on its own.
            t.transform(new DOMSource(withScope(node)), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw ApiExceptions.wrap(e);
        }
    }

    /**
     * An element inside a document as a copy that declares the prefixes (xmlns:x) of its ancestors
     * its markup uses, so the markup stands alone (for example xsi:type below the envelope); other
     * nodes as they are.
     */
    private static Node withScope(Node node) {
        // A root or detached element has no ancestors to borrow declarations from. Non-elements
        // pass unchanged.
        if (!(node instanceof Element) || !(node.getParentNode() instanceof Element)) return node;
        java.util.Set<String> used = new java.util.HashSet<>();
        prefixes((Element) node, used);
        // The copy is deep and has no parent, so the document itself is left as it was.
        Element copy = (Element) node.cloneNode(true);
        // The walk goes outward and never overwrites. The element's own declaration therefore
        // wins, then the nearest ancestor's, as in XML scoping.
        for (Node p = node.getParentNode(); p instanceof Element; p = p.getParentNode()) {
            for (String prefix : used) {
                String name = "xmlns:" + prefix;
                if (((Element) p).hasAttribute(name) && !copy.hasAttribute(name)) copy.setAttribute(name, ((Element) p).getAttribute(name));
            }
        }
        return copy;
    }

    /** The prefixes of the element names and attribute names (but xmlns) in the element's markup. */
    private static void prefixes(Element e, java.util.Set<String> used) {
        // indexOf > 0 skips a name that starts with ':'. For example, "xsi:type" adds "xsi".
        if (e.getTagName().indexOf(':') > 0) used.add(e.getTagName().substring(0, e.getTagName().indexOf(':')));
        org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.item(i).getNodeName();
            // Declarations are skipped, so only prefixes the markup actually uses are collected.
            if (name.indexOf(':') > 0 && !name.startsWith("xmlns:")) used.add(name.substring(0, name.indexOf(':')));
        }
        // Descends through every element below, not just the children.
        for (Element c : childElements(e)) prefixes(c, used);
    }

    /** The markup of the element's children. */
    static String innerXml(Element e) throws ApiException {
        StringBuilder sb = new StringBuilder();
        // Elements keep their markup without a declaration. Every other child is written as its
        // escaped text content.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            sb.append(n instanceof Element ? toXml(n, false) : escape(n.getTextContent()));
        return sb.toString();
    }

    static String escape(String s) {
        // null, as getTextContent gives for a document, becomes an empty string.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        // Apostrophes are left alone, so the result suits text and double-quoted attributes. For
        // example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static Enumeration keys(HashMap map) {
        // Walks the live key set, so changing the map during the enumeration can throw
        // ConcurrentModificationException.
        return Collections.enumeration(map.keySet());
    }

    /**
     * The declarations (' xmlns:p="uri"') of the prefixes the item's names use whose namespace the
     * item knows and the table does not hold yet (or holds, with redeclare); they join the table.
     */
    static String namespaceAttributes(ItemAttributes item, Hashtable namespaces, boolean redeclare) {
        StringBuilder sb = new StringBuilder();
        NamespaceDeclaration d = new NamespaceDeclaration();
        for (String name : item.getKeys()) {
            int colon = name.indexOf(':');
            String prefix = colon > 0 ? name.substring(0, colon) : null;
            // These add nothing: unprefixed names, names starting with ':', xmlns in any case, and
            // prefixes the item has no namespace for.
            if (prefix == null || prefix.equalsIgnoreCase("xmlns") || item.getNamespace(prefix) == null) continue;
            // Reads as (held && !redeclare) || already emitted. With redeclare a known prefix is
            // declared again, but never twice in one result.
            if (namespaces.get(prefix) != null && !redeclare || sb.indexOf(" xmlns:" + prefix + "=") >= 0) continue;
            d.set(prefix, item.getNamespace(prefix));
            // The table gains the prefix, so a later call on the same table without redeclare
            // leaves it out.
            namespaces.put(prefix, d.declaration);
            sb.append(' ').append(d.declaration);
        }
        return sb.toString();
    }
}
