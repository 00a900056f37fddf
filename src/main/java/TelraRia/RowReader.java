/*
 * Streams the rows of a report download. The first fill opens the HTTP connection, detects gzip,
 * and reads the first record as the column names. Each later record becomes a SettingsMap keyed by
 * those names and is queued. hasNext tops the queue up, next takes its head and keeps it as the
 * current row, and write commits that row to a RequestContext. Once the handler returns no record,
 * the stream is closed and ended blocks any further reads. setTimeout only takes effect before the
 * first hasNext, because the header is read only when the connection opens.
 */
package TelraRia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Streams the rows of a downloaded report. The download starts at the first hasNext; rows are read
 * in batches of the buffer size, and at least the lookahead count is kept read ahead.
 */
public class RowReader {
    private final HttpTransport transport;
    private final ReportRequestHandler handler;
    private final SettingsMap header;
    private int bufferSize = 1;
    private int lookahead = 1;
    private BufferedReader in;
    private HttpURLConnection connection;
    private String[] names;
    private boolean ended;
    private final ArrayDeque<SettingsMap> buffer = new ArrayDeque<>();
    private SettingsMap current;

    RowReader(HttpTransport transport, ReportRequestHandler handler, SettingsMap header) {
        this.transport = transport;
        this.handler = handler;
        this.header = new SettingsMap(header);
    }

    /** The read timeout of the download, in seconds (0 for none). */
    public void setTimeout(int seconds) {
        header.set("Timeout", Integer.toString(seconds));
    }

    public void setBufferSize(int rows) {
        // Values below 1 become 1, so each fill reads at least one record.
        bufferSize = Math.max(1, rows);
    }

    public void setLookahead(int rows) {
        lookahead = Math.max(1, rows);
    }

    public boolean hasNext() throws ApiException {
        // With lookahead 5, bufferSize 2 and 3 rows queued, one fill reads up to 2 records.
        // Skipped blank records count toward those 2, so fewer rows than lookahead may be queued
        // afterwards.
        if (buffer.size() < lookahead) fill();
        return !buffer.isEmpty();
    }

    /** The next row; it stays the row that write hands on. */
    public SettingsMap next() throws ApiException {
        if (!hasNext()) throw ApiExceptions.create("The report has no more rows.");
        current = buffer.poll();
        return current;
    }

    /** Hands the row last returned by next to the request's output. */
    public void write(RequestContext ctx) throws ApiException {
        // Without a pending row nothing happens. Clearing current makes a second write a no-op.
        if (current == null) return;
        ctx.setCurrentRow(current);
        ctx.commitRow();
        current = null;
    }

    private void fill() throws ApiException {
        try {
            // Opens once: after open, in is non-null, or ended is set when there was no header.
            if (in == null && !ended) open();
            for (int n = 0; n < bufferSize && !ended; n++) {
                List<String> record = handler.readRecord(in);
                if (record == null) {
                    ended = true;
                    in.close();
                    connection.disconnect();
                    break;
                }
                // A record made of one empty field is a blank line. It is skipped, but still
                // counts toward this batch's bufferSize.
                if (record.size() == 1 && record.get(0).isEmpty()) continue;
                SettingsMap row = new SettingsMap();
                // Missing trailing fields become null and extra fields are dropped, so names
                // [a,b,c] with record ["1","2"] give c = null.
                for (int i = 0; i < names.length; i++) row.set(names[i], i < record.size() ? record.get(i) : null);
                buffer.add(row);
            }
        } catch (IOException e) {
            throw new ApiException("http", "The report download failed: " + e, e);
        }
    }

    private void open() throws ApiException, IOException {
        connection = transport.open(header);
        // An error status hands the status, the body and the header to handler.parse.
        if (HttpTransport.status(connection) >= 400) {
            handler.parse(HttpTransport.status(connection), HttpTransport.read(connection), header);
        }
        InputStream raw = new BufferedInputStream(HttpTransport.stream(connection));
        // Peeks at two bytes for the gzip magic 0x1f 0x8b. reset puts them back for the decoder or
        // reader. The second byte is read only if the first matches.
        raw.mark(2);
        boolean gzip = raw.read() == 0x1f && raw.read() == 0x8b;
        raw.reset();
        in = new BufferedReader(new InputStreamReader(gzip ? new GZIPInputStream(raw) : raw, StandardCharsets.UTF_8));
        List<String> head = handler.readRecord(in);
        if (head == null) {
            ended = true;
            names = new String[0];
            return;
        }
        names = new String[head.size()];
        // Strips the U+FEFF byte order mark, trims and lower-cases, so row keys are always
        // lower-case.
        for (int i = 0; i < names.length; i++) names[i] = head.get(i).replace("\uFEFF", "").trim().toLowerCase();
    }
}
