package TelraRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Cuts a SOAP response into rows. Each element at the request's "repeatElementXPath" is one row.
 * Its descendants become columns keyed by their lower-cased path below the row element with "_"
 * between names ("stats_clicks"); an attribute adds "path@name" ("customfieldvalues@type"). A
 * repeated element keeps every value under one key, and an element with children has its XML as
 * value. Leaf elements beside the row element (such as rval/totalResultSetSize) are copied into
 * every row. A repeat path that is not a path ("!null") gives one row whose "response" is the whole
 * text. A fault found at the configured fault paths (StringUtil.configureFaults) becomes an
 * ApiException carrying the fault string.
 */
public class SoapResponseHandler {
    static final String FAULT_MESSAGE_PATHS = "faultMessagePaths";
    static final String FAULT_CODE_PATHS = "faultCodePaths";
    static final String FAULT_STRING_PATHS = "faultStringPaths";
    static final String RETRY_CODES = "retryableCodes";
    static final String FAULT_MATCH = "faultMatch";
    static final String FAULT_DETAIL_PATHS = "faultDetailPaths";

    /** The rows of a response with the given HTTP status. */
    List<SettingsMap> parse(int status, String body, SettingsMap header) throws ApiException {
        Document doc = null;
        // Only text starting with '<' is parsed; XML that fails to parse is kept as plain text so
        // the status check can still report it.
        if (body.trim().startsWith("<")) {
            try {
                doc = XmlUtil.parse(body);
            } catch (ApiException notXml) {
                doc = null;
            }
        }
        // Faults are read before the status, so a SOAP fault answered with HTTP 500 surfaces with
        // its fault string instead of a bare HTTP error.
        if (doc != null) {
            ApiException fault = fault(doc, header);
            if (fault != null) throw fault;
        }
        if (status >= 400)
            throw new ApiException("http", "The server answered HTTP " + status + ": " + excerpt(body));
        String repeat = header.get("repeatElementXPath");
        List<SettingsMap> rows = new ArrayList<>();
        // Without a path no XML is needed: any text, even a non-XML answer, becomes the single
        // response row.
        if (repeat == null || !repeat.startsWith("/")) {
            SettingsMap row = new SettingsMap();
            row.set("response", body);
            rows.add(row);
            return rows;
        }
        // With a repeat path, a body that is not XML is an error, not zero rows.
        if (doc == null) throw new ApiException("xml", "The response is not XML: " + excerpt(body));
        Map<String, String> aggregates = relativeKeys(header, "aggregateXPaths", "aggregateNames", repeat);
        Map<String, String> delimited = relativeKeys(header, "delimitedXPaths", "delimitedValues", repeat);
        for (Element e : XmlUtil.select(doc, repeat)) {
            SettingsMap row = new SettingsMap();
            flatten(e, "", row, aggregates);
            for (Map.Entry<String, String> d : delimited.entrySet()) {
                // Example: a key holding a, b and c gives the delimited name "a,b,c"; keys the row
                // lacks are skipped.
                int n = row.getValueCount(d.getKey());
                if (n == 0) continue;
                StringBuilder joined = new StringBuilder();
                for (int j = 0; j < n; j++) joined.append(j > 0 ? "," : "").append(row.getValue(d.getKey(), j));
                row.set(d.getValue(), joined.toString());
            }
            // Sibling leaves are added only under keys the row lacks, so the row's own values win;
            // other row elements are skipped by sameName.
            if (e.getParentNode() instanceof Element) {
                for (Element s : XmlUtil.childElements(e.getParentNode())) {
                    String key = XmlUtil.localName(s.getTagName()).toLowerCase();
                    if (!XmlUtil.sameName(s.getTagName(), e.getTagName()) && XmlUtil.childElements(s).isEmpty() && !row.containsKey(key))
                        row.set(key, s.getTextContent());
                }
            }
            rows.add(row);
        }
        alignKeys(rows);
        return rows;
    }

    /**
     * Gives every row of a response the same keys in the same order (those it lacks with no value),
     * so a column has one position in all rows, as handlers that read positions from the first row
     * expect.
     */
    private static void alignKeys(List<SettingsMap> rows) {
        // The layout is the first row's keys, followed by keys new in later rows, in the order
        // they are met, with the first spelling seen.
        List<String> layout = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (SettingsMap r : rows)
            for (String k : r.getKeys())
                if (seen.add(k.toLowerCase())) layout.add(k);
        for (SettingsMap r : rows) {
            String[] keys = r.getKeys();
            // Rows already in layout order are left untouched.
            if (keys.length == layout.size()) {
                boolean same = true;
                for (int i = 0; same && i < keys.length; i++) same = keys[i].equalsIgnoreCase(layout.get(i));
                if (same) continue;
            }
            // The copy holds the values while the row is emptied and refilled in layout order;
            // keys the row lacked stay with no value.
            SettingsMap copy = new SettingsMap(r);
            r.reset(null);
            r.append(layout.toArray(new String[0]));
            for (String k : layout)
                if (copy.containsKey(k)) r.setValues(k, copy.getValues(k, false));
        }
    }

    /** Whether the fault's code or text names one of the configured retryable codes. */
    boolean isRetryable(ApiException e, SettingsMap header) {
        // Any FAULT_MATCH other than EQUALS, including none, matches by substring.
        boolean contains = !"EQUALS".equalsIgnoreCase(header.get(FAULT_MATCH));
        // With no codes configured, nothing is retryable.
        for (String code : values(header, RETRY_CODES, new String[0])) {
            for (String text : new String[] { e.getCode(), e.getMessage() }) {
                if (text == null) continue;
                if (contains ? text.contains(code) : text.equals(code)) return true;
            }
        }
        return false;
    }

    private ApiException fault(Document doc, SettingsMap header) throws ApiException {
        String message = first(doc, values(header, FAULT_MESSAGE_PATHS, new String[] { "/Envelope/Body/Fault/faultstring" }));
        String code = first(doc, values(header, FAULT_CODE_PATHS, new String[] { "/Envelope/Body/Fault/faultcode" }));
        // Without a message or a code there is no fault, and the other paths are not read.
        if (message == null && code == null) return null;
        // A code without a message takes faultStringPaths, then the code itself as the message.
        if (message == null) message = first(doc, values(header, FAULT_STRING_PATHS, new String[0]));
        String detail = first(doc, values(header, FAULT_DETAIL_PATHS, new String[0]));
        if (detail != null && message != null) message = message + ": " + detail;
        // The code is "fault" when only a message was found.
        return new ApiException(code == null ? "fault" : code, message == null ? code : message);
    }

    private static String first(Document doc, List<String> paths) {
        for (String p : paths) {
            for (Element e : XmlUtil.select(doc, p)) {
                // Blank elements are skipped so the next match or path is tried.
                String text = e.getTextContent().trim();
                if (!text.isEmpty()) return text;
            }
        }
        return null;
    }

    static List<String> values(SettingsMap header, String key, String[] dflt) {
        List<String> list = new ArrayList<>();
        for (int j = 0; j < header.getValueCount(key); j++)
            if (header.getValue(key, j) != null) list.add(header.getValue(key, j));
        if (list.isEmpty()) list.addAll(java.util.Arrays.asList(dflt));
        return list;
    }

    /** Pairs each absolute path below the repeat path, as a row key, with the name at the same position. */
    private static Map<String, String> relativeKeys(SettingsMap header, String pathKey, String nameKey, String repeat) {
        Map<String, String> map = new LinkedHashMap<>();
        List<String> base = XmlUtil.segments(repeat);
        // Paths and names pair by position; extra entries of the longer list are ignored.
        for (int j = 0; j < header.getValueCount(pathKey) && j < header.getValueCount(nameKey); j++) {
            List<String> segs = XmlUtil.segments(header.getValue(pathKey, j));
            // A path not deeper than the repeat path names no column.
            if (segs.size() <= base.size()) continue;
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < segs.size(); i++) {
                String name = XmlUtil.localName(segs.get(i)).toLowerCase();
                if (i < base.size()) {
                    // A path that leaves the repeat path is dropped, because the break comes
                    // before any key part is written. Example: repeat /Envelope/Body/rval and path
                    // /Envelope/Body/rval/stats/clicks give "stats_clicks".
                    if (!name.equals(XmlUtil.localName(base.get(i)).toLowerCase())) break;
                    continue;
                }
                key.append(key.length() > 0 ? "_" : "").append(name);
            }
            if (key.length() > 0) map.put(key.toString(), header.getValue(nameKey, j));
        }
        return map;
    }

    private static void flatten(Element parent, String prefix, SettingsMap row, Map<String, String> aggregates) throws ApiException {
        for (Element c : XmlUtil.childElements(parent)) {
            // Example: <stats><clicks>5</clicks></stats> in the row gives stats as its XML and
            // stats_clicks = 5.
            String key = (prefix.isEmpty() ? "" : prefix + "_") + XmlUtil.localName(c.getTagName()).toLowerCase();
            NamedNodeMap attrs = c.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                // Namespace declarations are not data and give no column.
                if (a.getNodeName().equals("xmlns") || a.getNodeName().startsWith("xmlns:")) continue;
                add(row, key + "@" + XmlUtil.localName(a.getNodeName()).toLowerCase(), a.getNodeValue());
            }
            // An element with children keeps its XML as its own value and is also flattened into
            // its children's keys.
            String value = XmlUtil.childElements(c).isEmpty() ? c.getTextContent() : XmlUtil.toXml(c, false);
            add(row, key, value);
            String aggregate = aggregates.get(key);
            // The aggregate name gets the same value as well, unless it equals the key, which
            // would store the value twice.
            if (aggregate != null && !aggregate.equalsIgnoreCase(key)) add(row, aggregate, value);
            if (!XmlUtil.childElements(c).isEmpty()) flatten(c, key, row, aggregates);
        }
    }

    private static void add(SettingsMap row, String key, String value) {
        // Repeated elements append instead of replacing, so all their values stay under one key.
        row.set(row.containsKey(key) ? key + "#" : key, value);
    }

    private static String excerpt(String body) {
        String s = body.trim();
        // Bodies are cut to 300 characters to keep error messages short.
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
