package TelraRia;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the empty SOAP 1.1 envelope (soap:Envelope with soap:Header and soap:Body) that an
 * XmlDocument fills.
 */
public class XmlBuilder {
    /** Returns a new document holding the envelope, its header and its body. */
    public Document build() throws ApiException {
        Document doc = newDocument();
        // Created without a namespace URI; the soap prefix is just part of the tag name.
        Element env = doc.createElement("soap:Envelope");
        doc.appendChild(env);
        env.appendChild(doc.createElement("soap:Header"));
        env.appendChild(doc.createElement("soap:Body"));
        return doc;
    }

    /**
     * A new factory and builder is made on each call. A configuration failure comes back wrapped
     * as an ApiException.
     */
    static Document newDocument() throws ApiException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw ApiExceptions.wrap(e);
        }
    }
}
