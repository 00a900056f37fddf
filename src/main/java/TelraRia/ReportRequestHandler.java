package TelraRia;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ReportService answers: the SOAP calls as SoapResponseHandler does, and the downloaded
 * report (CSV, gzip-compressed or plain) as rows keyed by the lower-cased CSV header names.
 */
public class ReportRequestHandler extends SoapResponseHandler {

    /** A reader of the report at the header's "url"; nothing is sent before its first row is asked for. */
    RowReader openReader(HttpTransport transport, SettingsMap header) {
        return new RowReader(transport, this, header);
    }

    /** The next CSV record (RFC 4180 quoting), or null at the end of the text. */
    List<String> readRecord(Reader in) throws IOException {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, any = false;
        int c;
        while ((c = in.read()) != -1) {
            any = true;
            if (quoted) {
                if (c != '"') {
                    field.append((char) c);
                    continue;
                }
                // The mark lets a lone quote be pushed back. Inside quotes, "" is one literal
                // quote; any other quote closes the quoting and the next character is read again.
                // The Reader must support mark.
                in.mark(1);
                if (in.read() == '"') {
                    field.append('"');
                } else {
                    in.reset();
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                field.append((char) c);
            }
        }
        // Null only when nothing was read. An empty line yields one empty field, and "a,,b" yields
        // a, empty, b.
        if (!any) return null;
        fields.add(field.toString());
        return fields;
    }
}
