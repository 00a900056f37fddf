/*
 * Tests SoapResponseHandler's mapping of SOAP XML to row maps, and RequestContext's sending over
 * HTTP to a local HttpServer, without a JDBC connection. Parsing is driven by a SettingsMap:
 * repeatElementXPath marks where each row starts, and the aggregate and delimited keys add extra
 * columns. In the returned rows, keys are lower-cased and nested leaf elements become parent_child
 * keys. The transport tests bind to port 0 on loopback and build the URL from the port that the
 * started server reports. Each server is stopped in finally.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class SoapTransportTest {
  /**
   * The two results elements make two rows, while totalResultSetSize sits outside them. The
   * escaped ampersand, the repeated appliedTeamIds, the nested stats and the xsi:type attribute
   * each exercise one flattening rule.
   */
  static final String RESPONSE = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
      + "<getCompaniesByStatementResponse xmlns='urn:x'><rval><totalResultSetSize>7</totalResultSetSize>"
      + "<results><id>5</id><name>A &amp; B</name><appliedTeamIds>11</appliedTeamIds><appliedTeamIds>12</appliedTeamIds>"
      + "<stats><clicks>3</clicks></stats><customFieldValues xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='CustomFieldValue'/></results>"
      + "<results><id>6</id></results></rval></getCompaniesByStatementResponse></soap:Body></soap:Envelope>";
  /**
   * String.format fills %s with the error reason. The faultstring carries the reason, and the
   * faultcode is soap:Server.
   */
  static final String FAULT = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><soap:Fault>"
      + "<faultcode>soap:Server</faultcode><faultstring>[ServerError.%s @ ]</faultstring></soap:Fault></soap:Body></soap:Envelope>";

  /**
   * Builds the only setting the parser needs here, the path at which rows are cut.
   */
  static SettingsMap header(String repeat) {
    SettingsMap h = new SettingsMap();
    h.set("repeatElementXPath", repeat);
    return h;
  }

  @Test
  void rowsAreCutAtTheRepeatPath() throws Exception {
    // This path has soap: prefixes and a trailing slash. A later call in this test gets the same
    // two rows from a path with neither.
    SettingsMap h = header("/soap:Envelope/soap:Body/getCompaniesByStatementResponse/rval/results/");
    // This aggregate path names no prefixes. Its element is stored as XML under the lower-cased
    // name statistics.
    h.set("aggregatexpaths#", "/Envelope/Body/getCompaniesByStatementResponse/rval/results/stats");
    h.set("aggregatenames#", "Statistics");
    // The values found at this path are joined with commas into the column that delimitedvalues#
    // names.
    h.set("delimitedxpaths#", "/soap:Envelope/soap:Body/getCompaniesByStatementResponse/rval/results/appliedTeamIds");
    h.set("delimitedvalues#", "TeamIds");
    List<SettingsMap> rows = new SoapResponseHandler().parse(200, RESPONSE, h);
    assertEquals(2, rows.size());
    SettingsMap r = rows.get(0);
    // The XML entity is decoded to a plain ampersand.
    assertEquals("A & B", r.get("name"));
    // A repeated element keeps all its values under one key, here two of them, read by index from
    // 0.
    assertEquals(2, r.getValueCount("appliedteamids"));
    assertEquals("12", r.getValue("appliedteamids", 1));
    // The nested clicks inside stats becomes the key stats_clicks.
    assertEquals("3", r.get("stats_clicks"));
    // The aggregate keeps the element's markup as text.
    assertEquals("<stats><clicks>3</clicks></stats>", r.get("statistics"));
    // The values 11 and 12 are joined into one comma-separated string.
    assertEquals("11,12", r.get("teamids"));
    // An attribute is keyed as element@attribute, with the xsi prefix dropped.
    assertEquals("CustomFieldValue", r.get("customfieldvalues@type"));
    // totalResultSetSize sits outside every results element, yet it appears in the second row.
    assertEquals("7", rows.get(1).get("totalresultsetsize"));
    assertEquals("6", rows.get(1).get("id"));
    // Report paths name no prefixes; a repeat path that is no path gives the whole text.
    assertEquals(2, new SoapResponseHandler().parse(200, RESPONSE, header("/Envelope/Body/getCompaniesByStatementResponse/rval/results")).size());
    assertEquals(RESPONSE, new SoapResponseHandler().parse(200, RESPONSE, header("!null")).get(0).get("response"));
  }

  @Test
  void faultBecomesApiException() {
    // A fault body becomes an ApiException whose message is the faultstring text and whose code is
    // the faultcode.
    ApiException e = assertThrows(ApiException.class,
        () -> new SoapResponseHandler().parse(500, String.format(FAULT, "AUTHENTICATION_FAILED"), header("/Envelope/Body/x")));
    assertEquals("[ServerError.AUTHENTICATION_FAILED @ ]", e.getMessage());
    assertEquals("soap:Server", e.getCode());
  }

  @Test
  void requestIsPostedAndBusyServerRetried() throws Exception {
    // Port 0 lets the system pick a free port.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    AtomicInteger calls = new AtomicInteger();
    List<String> auth = new ArrayList<>();
    // Each request is recorded as its method, its Authorization header values and its body, so the
    // retried request can be checked afterwards.
    server.createContext("/", x -> {
      auth.add(x.getRequestMethod() + " " + x.getRequestHeaders().get("Authorization") + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // The first call returns a SERVER_BUSY fault, and every later call returns RESPONSE, so one
      // retry is expected.
      byte[] out = (calls.incrementAndGet() == 1 ? String.format(FAULT, "SERVER_BUSY") : RESPONSE).getBytes(StandardCharsets.UTF_8);
      // calls.get() is read after the increment above, so 1 means the first request, which gets
      // status 500.
      x.sendResponseHeaders(calls.get() == 1 ? 500 : 200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    try {
      Properties p = new Properties();
      p.setProperty("OAuthAccessToken", "test-token");
      // kerberostoken adds a Negotiate value after the Bearer token in the Authorization header,
      // as the last assertion shows.
      p.setProperty("kerberostoken", "krb");
      ConnectionConfig conn = new ConnectionConfig("jdbc:googleadsmanager:", p);
      // The connection config is passed in a map under the key connection.
      RequestContext ctx = new RequestContext("Companies", Map.of("connection", conn), null, null, null, null);
      SettingsMap h = ctx.getSettingsMap();
      String fault = "/soap:Envelope/soap:Body/soap:Fault/";
      // Sets where the fault's message and code are found and which error strings count as
      // retryable. SERVER_BUSY is among them, and with CONTAINS matching, the faultstring
      // [ServerError.SERVER_BUSY @ ] qualifies.
      StringUtil.configureFaults(h, new String[] { fault + "faultstring" }, new String[] { fault + "faultcode" }, new String[] { fault + "faultstring" },
          new String[] { "EXCEEDED_QUOTA", "UNEXPECTED_INTERNAL_API_ERROR", "SERVER_BUSY" }, "CONTAINS", null, null, "50");
      new RequestInitializer().init(ctx, conn, h);
      // Points at the port the local server was given.
      h.set("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/CompanyService");
      h.set("postData", "<q/>");
      h.set("repeatElementXPath", "/soap:Envelope/soap:Body/getCompaniesByStatementResponse/rval/results/");
      List<String> ids = new ArrayList<>();
      // send posts postData, retries after the busy fault and passes each parsed row to the
      // consumer. That yields ids 5 and 6.
      ctx.send(new SoapResponseHandler(), h, row -> ids.add(row.get("id")));
      assertEquals(List.of("5", "6"), ids);
      // Two calls: the busy one and the retry.
      assertEquals(2, calls.get());
      // Index 1 is the retried request. The Authorization header has two values, in the order
      // shown.
      assertEquals("POST [Bearer test-token, Negotiate krb] <q/>", auth.get(1));
    } finally {
      server.stop(0);
    }
  }

  @Test
  void downloadedReportIsReadAsCsvRows() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      // The body is gzip-compressed CSV. The try closes the GZIPOutputStream before zipped.size()
      // is read, so the size covers the whole stream.
      java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
      try (java.util.zip.GZIPOutputStream z = new java.util.zip.GZIPOutputStream(zipped)) {
        // The first field of the first record is quoted and holds a comma and doubled quotes,
        // which the reader must turn into Big, "new".
        z.write("Dimension.ORDER_NAME,Column.AD_SERVER_CLICKS\r\n\"Big, \"\"new\"\"\",3\r\nSmall,4\r\n".getBytes(StandardCharsets.UTF_8));
      }
      x.sendResponseHeaders(200, zipped.size());
      x.getResponseBody().write(zipped.toByteArray());
      x.close();
    });
    server.start();
    try {
      List<SettingsMap> out = new ArrayList<>();
      // The last argument receives every row that is written, so rows land in out.
      RequestContext ctx = new RequestContext("DeliveryReport", null, null, null, null, out::add);
      SettingsMap h = ctx.newSettings();
      h.set("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/report.csv.gz");
      // The reader yields rows one at a time. Each row is advanced with next and then handed to
      // the context's consumer by write.
      RowReader reader = ctx.openReader(new ReportRequestHandler(), h);
      while (reader.hasNext()) {
        reader.next();
        reader.write(ctx);
      }
      assertEquals(2, out.size());
      // The column keys are the header texts, lower-cased.
      assertEquals("Big, \"new\"", out.get(0).get("dimension.order_name"));
      assertEquals("4", out.get(1).get("column.ad_server_clicks"));
    } finally {
      server.stop(0);
    }
  }
}
