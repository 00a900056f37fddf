/*
 * Builds an RSS 2.0 document in a string buffer and writes it to a stream in pieces. The first
 * call to writeResult, writeFooter or writeError writes the XML declaration, the rss element with
 * its namespace declarations, the opening channel and the channel-level data. Later writeResult
 * calls append only items, and writeFooter closes channel and rss. Each public write ends by
 * flushing the buffer to the output field, or else to the context's stream. setCurrentOperation
 * must run before the header is written for the operation's XML to be included.
 */
package TelraRia;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes results as an RSS 2.0 feed.
 */
public class RssResponseWriter implements ResponseWriter {

    /**
     * Set once the header is in the buffer, so the header is written at most once per writer.
     */
    private boolean headerWritten = false;
    /**
     * Channel-level attributes; taken from the context's item when not set beforehand, and also
     * read by setCurrentOperation.
     */
    public ItemAttributes metadata = null;
    public OutputStream output = null;
    /**
     * Holds text not yet flushed; replaced with an empty buffer after each successful write.
     */
    private StringBuffer buffer = new StringBuffer();
    private Operation currentOperation = null;
    private NamespaceDeclaration nameMapper = new NamespaceDeclaration();
    /**
     * Maps each prefix declared on the rss element to its declaration text, so no prefix is
     * declared twice; it is passed on to namespaceAttributes and ItemXmlWriter.
     */
    private Hashtable namespaces = new Hashtable();

    /**
     * Adds list hints: one sort element for each name of the form prefix:field whose prefix
     * resolves to a namespace. Names without a colon or with an unknown prefix are skipped; for
     * example, dc:title with dc resolved gives label and element title.
     */
    private void writeSortInfo(ItemAttributes list) {
        if (list == null) return;

        this.buffer.append("<ls:treatAs>list</ls:treatAs>\n");
        this.buffer.append("<ls:listinfo>\n");
        Vector sorts = list.getNames("*");
        for (int i = 0; i < sorts.size(); i++) {
            String token = (String) sorts.elementAt(i);
            int pos = token.indexOf(':');
            if (pos == -1) continue;
            String ns = list.getNamespace(token.substring(0, pos));
            if (ns == null) continue;
            String field = token.substring(pos + 1);
            this.buffer.append("<ls:sort ns=\"" + XmlUtil.escape(ns) + "\" label=\"" + XmlUtil.escape(field) + "\" RSBCXMLElement=\"" + XmlUtil.escape(field) + "\"/>\n");
        }
        this.buffer.append("</ls:listinfo>\n");
    }

    private void writeHeader(RequestContext context, ItemAttributes schema) {
        this.headerWritten = true;
        this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        this.buffer.append("<rss version=\"2.0\" ");
        this.buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\" ");
        this.buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");
        this.buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
        // Fixed prefixes are recorded before the metadata namespaces are read, so the loop below
        // does not declare them a second time.
        this.namespaces.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\"");
        this.buffer.append("xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\" ");
        this.namespaces.put("x", "xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
        this.namespaces.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005");
        this.namespaces.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
        if (context != null && this.metadata == null) this.metadata = context.getItem();
        if (this.metadata != null) {
            this.metadata.addAttribute("rss:generator", XmlUtil.escape("FeedHub - http://www.feedhub.example"));
            HashMap nmsps = this.metadata.getNamespaces();
            for (Enumeration keys = XmlUtil.keys(nmsps); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                String value = (String) nmsps.get(key);
                this.nameMapper.set(key, value);
                // Only prefixes not yet in the table are appended to the rss element.
                if (this.namespaces.get(key) == null) {
                    this.namespaces.put(key, this.nameMapper.declaration);
                    this.buffer.append(" " + this.nameMapper.declaration);
                }
            }
            this.buffer.append(XmlUtil.namespaceAttributes(this.metadata, this.namespaces, false));
        }
        if (schema != null) {
            this.buffer.append(XmlUtil.namespaceAttributes(schema, this.namespaces, false));
        }
        this.buffer.append(">");
        this.buffer.append("<channel>\n");

        // When rss:treatas is present, sort info is written only if its value is list, and the
        // attribute is replaced with null before the metadata is serialized below. Without the
        // attribute, the sort info is written.
        if (this.metadata != null && this.metadata.findAttribute("rss:treatas", false) != null) {
            if (this.metadata.getAttribute("rss:treatas", false).equals("list")) {
                this.writeSortInfo(schema);
            }
            this.metadata.replaceAttribute("rss:treatas", null);
        } else {
            this.writeSortInfo(schema);
        }

        if (this.currentOperation != null) {
            this.buffer.append(this.currentOperation.toXml());
        }

        // With metadata, the channel elements come from its attributes; otherwise only a generator
        // element is written.
        if (this.metadata != null) {
            ItemXmlWriter xmlWriter = new ItemXmlWriter(this.namespaces, true, this.metadata);
            xmlWriter.typed = false;
            this.buffer.append(xmlWriter.toXml());
        } else {
            this.buffer.append("<generator>" + XmlUtil.escape("FeedHub - http://www.feedhub.example") + "</generator>");
        }
    }

    @Override
    public void writeResult(RequestContext context, ItemAttributes schema) throws ApiException {
        // The header takes its namespaces and sort info from the schema of this first result.
        if (!this.headerWritten) {
            this.writeHeader(context, schema);
            this.headerWritten = true;
        }
        ItemXmlWriter xmlWriter = new ItemXmlWriter(this.namespaces, false, schema);
        if (context != null && !context.engine.typedOutput) {
            xmlWriter.typed = false;
        }
        this.buffer.append(xmlWriter.toXml());

        this.flushBuffer(context);
    }

    /**
     * Writes the header first if nothing has been written, so a response with no results is still
     * a complete document.
     */
    public void writeFooter(RequestContext context) throws ApiException {
        if (!this.headerWritten) {
            this.writeHeader(context, null);
            this.headerWritten = true;
        }
        this.buffer.append("</channel>\n");
        this.buffer.append("</rss>\n");

        this.flushBuffer(context);
    }

    /**
     * The context's stream is used only when output is unset; with neither, the text is dropped
     * when the buffer is reset. A write failure is rethrown as an ApiException with code
     * rsb:rss_response, and the buffer keeps its text.
     */
    private void flushBuffer(RequestContext context) throws ApiException {
        try {
            OutputStream myOut = this.output;
            byte[] bytes = ByteUtil.toBytes(buffer.toString());
            if (myOut == null && context != null && context.outputStream != null)
                myOut = context.outputStream;
            if (myOut != null) {
                myOut.write(bytes);
                myOut.flush();
            }
            buffer = new StringBuffer();
        } catch (Exception ex) {
            throw new ApiException("rsb:rss_response", "Unable to write RSS to the response. " +
                  "The write failed because of the following error. " + ExceptionUtil.getMessage(ex));
        }
    }

    public void writeError(RequestContext context, ApiException ex) throws ApiException {
        // Concatenating with an empty string turns a null message into the text null.
        String status = "" + ex.getMessage();
        if (!this.headerWritten) {
            int scode = 0;
            ResponseHolder response = HttpContext.current();
            if (response != null && scode != 0) {
                try {
                    response.getResponse().setStatus(501, status);
                } catch (Exception ignore) {
                }
            }
            // If the error comes before any output, its message becomes the channel title and
            // description in the header.
            if (context != null && this.metadata == null)
                this.metadata = context.getItem();
            if (this.metadata == null) this.metadata = new ItemAttributes(new SettingsMap());
            this.metadata.addAttribute("rss:title", "Error: " + status);
            this.metadata.addAttribute("rss:description", "Error Code: " + ex.getCode() + " -- Error Description: " + status);
            this.writeHeader(context, null);
            this.headerWritten = true;
        }
        // The error code and message elements are appended after whatever was already written; the
        // channel is not closed here.
        this.buffer.append("<rsb:ecode>" + XmlUtil.escape(ex.getCode()) + "</rsb:ecode>");
        this.buffer.append("<rsb:emessage>" + XmlUtil.escape(status) + "</rsb:emessage>");
        this.flushBuffer(context);
    }

    @Override
    public void setCurrentOperation(RequestContext context) throws ApiException {
        if (this.metadata == null)
            this.metadata = context.getItem();
        // An operation on the engine's stack takes priority; otherwise the operation is looked up
        // by the metadata's _opname attribute.
        if (context.engine.operationStack.size() > 0) {
            OperationFrame item = context.engine.operationStack.peek();
            if (item != null) this.currentOperation = item.getOperation();
        } else {
            String opName = this.metadata.getAttribute("_opname", false);
            if (opName != null)
                this.currentOperation = context.engine.operations.get(opName);
        }
    }
}
