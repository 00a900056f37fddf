package TelraRia;

import java.util.List;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads an XML text by path. Absolute paths start at the root element; other paths start at the
 * element last moved to. Paths use "[n]" for the n-th element of a name, counting from 0.
 */
public class XmlReader {
    private final RequestContext request;
    private final Document doc;
    private String current;

    public XmlReader(RequestContext request, String xml) throws ApiException {
        this.request = request;
        this.doc = XmlUtil.parse(xml);
        // Relative paths start below the root until moveTo is called.
        this.current = "/" + doc.getDocumentElement().getTagName();
    }

    /** The name of the root element. */
    public String getRootName() {
        return doc.getDocumentElement().getTagName();
    }

    /** Makes the element at path the base of relative paths. */
    public void moveTo(String path) throws ApiException {
        // Resolving first means a missing element throws and current stays unchanged.
        one(path);
        current = absolute(path);
    }

    /** The paths of the child elements of parentPath that are named childName. */
    public Vector<String> findChildren(String parentPath, String childName) throws ApiException {
        Vector<String> paths = new Vector<>();
        String parent = absolute(parentPath);
        int n = 0;
        // Only children of the first element matching parentPath are listed.
        for (Element c : XmlUtil.childElements(one(parentPath)))
            if (XmlUtil.sameName(c.getTagName(), childName))
                paths.add(parent + "/" + childName + "[" + n++ + "]");
        return paths;
    }

    /** The content of the element at path: its text, or the markup of its children. */
    public String getValue(String path) throws ApiException {
        return XmlUtil.innerXml(one(path));
    }

    private String absolute(String path) {
        // A relative path is joined to the current element with "/".
        return path.startsWith("/") ? path : current + "/" + path;
    }

    private Element one(String path) throws ApiException {
        List<Element> found = XmlUtil.select(doc, absolute(path));
        if (found.isEmpty())
            throw new ApiException("xml", "No element at " + absolute(path) + " in the XML of " + request.getRequestName() + ".");
        // When several elements match, the first is used.
        return found.get(0);
    }
}
