/*
 * STAND-IN for the Google Ad Manager SOAP API and Google sign-in (OAuth 2.0). It is NOT the real
 * service: a small local server for tests and for trying the driver, with TLS on 127.0.0.1:443 and
 * entities kept in memory from stubs/seed.xml. Start it with `bash stubs/start`, or call
 * AdManagerStub.start() in a test JVM (once per JVM; later calls do nothing).
 */
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.channels.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class AdManagerStub {
  /** The token accepted without signing in, and the password of the stores made under stubs/work/. */
  public static final String TEST_TOKEN = "test-token", PASSWORD = "changeit";
  static final Set<String> tokens = ConcurrentHashMap.newKeySet();
  static final Map<String, List<Element>> data = new LinkedHashMap<>();
  static final Map<String, Element> defaults = new HashMap<>();
  static final String XML = "text/xml; charset=utf-8";
  static final Pattern SOAP_PATH = Pattern.compile("/apis/ads/publisher/(v\\w+)/(\\w+)/?");
  static Document store;
  static long nextId;
  private static boolean started, verbose = Boolean.getBoolean("stubs.verbose");

  /** Entity kind (as in get...ByStatement, create..., update...) -> its service. */
  static final Map<String, String> SERVICES = new HashMap<>();
  static {
    for (String s : ("Companies:Company Contacts:Contact Creatives:Creative CustomFields:CustomField "
        + "CustomTargetingKeys:CustomTargeting CustomTargetingValues:CustomTargeting AdUnits:Inventory Labels:Label "
        + "LineItems:LineItem LineItemCreativeAssociations:LineItemCreativeAssociation MobileApplications:MobileApplication "
        + "Orders:Order Placements:Placement Proposals:Proposal ProposalLineItems:ProposalLineItem Users:User Roles:User "
        + "SavedQueries:Report Networks:Network").split(" ")) {
      String[] p = s.split(":");
      SERVICES.put(p[0], p[1] + "Service");
    }
  }

  public static void main(String[] args) throws Exception {
    start();
    System.out.println("Ad Manager / sign-in stand-in on https://127.0.0.1:" + Integer.getInteger("stubs.port", 443)
        + " (NetworkCode " + text(child(data.get("Networks").get(0), "networkCode")) + ", token " + TEST_TOKEN + ")");
  }

  /** Starts the server once per JVM. When the port is already held (a stand-in started elsewhere), trusts that one. */
  public static synchronized void start() throws Exception {
    if (started) return;
    Path trust = Paths.get(System.getProperty("javax.net.ssl.trustStore", "stubs/work/truststore.jks")).toAbsolutePath();
    Path work = trust.getParent(), key = work.resolve("stub-key.p12"), cer = work.resolve("stub.cer");
    Files.createDirectories(work);
    try (FileChannel ch = FileChannel.open(work.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
      ch.lock();
      if (!Files.exists(key)) {
        Files.deleteIfExists(trust);
        keytool(true, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=ads.google.com, O=Stand-in", "-ext", "SAN=dns:ads.google.com,dns:accounts.google.com,"
            + "dns:oauth2.googleapis.com,dns:www.googleapis.com,dns:localhost,ip:127.0.0.1",
            "-keystore", key, "-storetype", "PKCS12", "-storepass", PASSWORD);
      }
      if (!Files.exists(trust)) {
        keytool(true, "-exportcert", "-alias", "stub", "-keystore", key, "-storepass", PASSWORD, "-file", cer);
        keytool(true, "-importcert", "-noprompt", "-alias", "stub", "-file", cer, "-keystore", trust, "-storetype", "JKS",
            "-storepass", PASSWORD);
      }
    }
    int port = Integer.getInteger("stubs.port", 443);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(key)) { ks.load(in, PASSWORD.toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), new TrustManager[0], null);
    HttpsServer server;
    try {
      server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    } catch (BindException e) {
      adopt(port, trust, work.resolve("running.cer"));
      started = true;
      return;
    }
    load(Paths.get(System.getProperty("stubs.seed", work.getParent().resolve("seed.xml").toString())));
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", AdManagerStub::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stand-in");
      t.setDaemon(true);
      return t;
    }));
    server.start();
    started = true;
  }

  /** The port is taken: adds the certificate of the server listening there to the trust store and uses that server. */
  private static void adopt(int port, Path trust, Path cer) throws Exception {
    SSLContext c = SSLContext.getInstance("TLS");
    c.init(null, new TrustManager[] {new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String type) {}
      public void checkServerTrusted(X509Certificate[] chain, String type) {}
      public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }}, null);
    try (SSLSocket s = (SSLSocket) c.getSocketFactory().createSocket("127.0.0.1", port)) {
      s.startHandshake();
      java.security.cert.Certificate crt = s.getSession().getPeerCertificates()[0];
      Files.write(cer, crt.getEncoded());
      keytool(false, "-importcert", "-noprompt", "-alias", "running-" + Integer.toHexString(crt.hashCode()), "-file", cer,
          "-keystore", trust, "-storepass", PASSWORD);
    }
    System.err.println("stand-in: 127.0.0.1:" + port + " is in use; using the stand-in already listening there");
  }

  private static void keytool(boolean check, Object... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
    for (Object a : args) cmd.add(a.toString());
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0 && check) throw new IOException("keytool failed: " + out);
  }

  /** Reads the seed: one element per entity, named by its kind, plus the create defaults of each kind. */
  static void load(Path seed) throws Exception {
    try (InputStream in = Files.newInputStream(seed)) { store = parse(in); }
    for (String k : SERVICES.keySet()) data.put(k, new ArrayList<>());
    long max = 0;
    for (Element e : kids(store.getDocumentElement())) {
      if (e.getTagName().equals("defaults")) {
        for (Element d : kids(e)) defaults.put(d.getTagName(), copy(d, d.getTagName(), true));
        continue;
      }
      Element c = copy(e, e.getTagName(), true);
      data.get(e.getTagName()).add(c);
      try { max = Math.max(max, Long.parseLong(text(child(c, "id")))); } catch (NumberFormatException ignored) {}
    }
    nextId = max + 1;
    tokens.add(TEST_TOKEN);
  }

  static void handle(HttpExchange x) throws IOException {
    String p = x.getRequestURI().getPath();
    try {
      Matcher m = SOAP_PATH.matcher(p);
      if (p.equals("/o/oauth2/auth")) SignIn.authorize(x);
      else if (p.equals("/o/oauth2/token")) SignIn.token(x);
      else if (p.startsWith("/reports/")) Reports.download(x, p);
      else if (m.matches()) soap(x, m.group(1), m.group(2));
      else throw new Fault("RequestError.UNKNOWN_REQUEST", x.getRequestMethod() + " " + p);
    } catch (Fault f) {
      reply(x, 404, XML, envelope("", f.xml("")));
    } catch (Exception e) {
      e.printStackTrace();
      reply(x, 500, XML, envelope("", new Fault("StandInError.INTERNAL", e.toString()).xml("")));
    }
  }

  static void soap(HttpExchange x, String version, String service) throws IOException {
    String ns = "https://www.google.com/apis/ads/publisher/" + version, out;
    int code = 200;
    try {
      Document req;
      try { req = parse(x.getRequestBody()); } catch (Exception e) { throw new Fault("ParseError.UNPARSABLE", e.getMessage()); }
      Element method = child(child(req.getDocumentElement(), "Body"), null);
      Element header = child(child(req.getDocumentElement(), "Header"), "RequestHeader");
      String auth = x.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || !tokens.contains(auth.substring(7).trim()))
        throw new Fault("AuthenticationError.AUTHENTICATION_FAILED", "");
      String name = method == null ? "" : local(method.getTagName()), net = text(child(header, "networkCode"));
      synchronized (AdManagerStub.class) {
        if (network(net) == null) throw new Fault("AuthenticationError.NETWORK_" + (net.isEmpty() ? "CODE_REQUIRED" : "NOT_FOUND"), net);
        out = "<" + name + "Response xmlns=\"" + ns + "\">" + call(service, name, method, net) + "</" + name + "Response>";
      }
    } catch (Fault f) {
      code = 500;
      out = f.xml(ns);
    }
    reply(x, code, XML, envelope(ns, out));
  }

  /** Runs one SOAP method of a service and returns the content of its response element. */
  static String call(String service, String name, Element m, String net) {
    Matcher g;
    StringBuilder b = new StringBuilder();
    if (service.equals("ReportService") && name.matches("runReportJob|getReportJobStatus|getReportDownloadURL")) return Reports.call(name, m);
    // Of NetworkService only getCurrentNetwork is answered in this stub. getAllNetworks, which the
    // service also offers, falls through to UNKNOWN_METHOD.
    if (service.equals("NetworkService") && name.equals("getCurrentNetwork")) xml(b, network(net), "rval");
    if ((g = Pattern.compile("get(\\w+)ByStatement").matcher(name)).matches()) {
      int[] meta = new int[2];
      List<Element> rows = Pql.select(data.get(kind(service, g.group(1))), statement(m), meta);
      b.append("<rval><totalResultSetSize>").append(meta[0]).append("</totalResultSetSize><startIndex>").append(meta[1])
          .append("</startIndex>");
      for (Element e : rows) xml(b, e, "results");
      return b.append("</rval>").toString();
    }
    if (name.equals("getAllRoles")) {
      for (Element e : data.get(kind(service, "Roles"))) xml(b, e, "rval");
      return b.toString();
    }
    if ((g = Pattern.compile("(create|update)(\\w+)").matcher(name)).matches() && defaults.containsKey(g.group(2))
        && defaults.get(g.group(2)).getAttribute("only").matches("|" + g.group(1))) {
      String kind = kind(service, g.group(2));
      // A custom-field value without its field's id is refused, and nothing of the request is created or updated.
      for (Element sent : kids(m))
        for (Element v : children(sent, "customFieldValues"))
          if (child(v, "customFieldId") == null) throw new Fault("RequiredError.REQUIRED", kind + ".customFieldValues.customFieldId");
      for (Element sent : kids(m)) {
        Element e = copy(sent, kind, false);
        xml(b, g.group(1).equals("create") ? create(kind, e) : update(kind, e), "rval");
      }
      return b.toString();
    }
    if ((g = Pattern.compile("perform(\\w+)Action").matcher(name)).matches()) {
      String kind = kind(service, g.group(1) + "s"), action = "";
      for (Element a : kids(m)) if (local(a.getTagName()).endsWith("Action")) action = type(a);
      List<Element> rows = Pql.select(data.get(kind), statement(m), new int[2]);
      return "<rval><numChanges>" + perform(rows, action) + "</numChanges></rval>";
    }
    if (b.length() == 0) throw new Fault("ServiceError.UNKNOWN_METHOD", service + "." + name);
    return b.toString();
  }

  static Element network(String code) {
    for (Element n : data.get("Networks")) if (text(child(n, "networkCode")).equals(code)) return n;
    return null;
  }

  static String kind(String service, String kind) {
    if (!service.equals(SERVICES.get(kind))) throw new Fault("ServiceError.UNKNOWN_METHOD", service + " does not serve " + kind);
    return kind;
  }

  /** The statement parameter: filterStatement, statement, or whatever child holds a query. */
  static Element statement(Element m) {
    for (Element c : kids(m)) if (child(c, "query") != null || local(c.getTagName()).matches("filterStatement|statement")) return c;
    return null;
  }

  static Element create(String kind, Element e) {
    Element d = defaults.get(kind);
    for (String req : d.getAttribute("required").split(","))
      if (!req.isEmpty() && text(child(e, req)).isEmpty()) throw new Fault("RequiredError.REQUIRED", kind + "." + req);
    for (Element f : kids(d)) if (child(e, f.getTagName()) == null) e.appendChild(f.cloneNode(true));
    if (child(e, "id") == null && child(data.get(kind).isEmpty() ? d : data.get(kind).get(0), "id") != null)
      e.insertBefore(field("id", String.valueOf(nextId++)), e.getFirstChild());
    data.get(kind).add(derive(kind, e));
    return e;
  }

  /** Replaces the fields sent; fields not sent keep their values. Found by id (or line item and creative ids). */
  static Element update(String kind, Element e) {
    String[] key = child(e, "id") != null ? new String[] {"id"} : new String[] {"lineItemId", "creativeId"};
    Element t = null;
    for (Element r : data.get(kind)) {
      boolean same = true;
      for (String k : key) same &= !text(child(e, k)).isEmpty() && text(child(e, k)).equals(text(child(r, k)));
      if (same) t = r;
    }
    if (t == null) throw new Fault("CommonError.NOT_FOUND", kind + "." + String.join(",", key));
    Set<String> names = new LinkedHashSet<>();
    for (Element f : kids(e)) names.add(f.getTagName());
    names.remove("id");
    for (String n : names) {
      List<Element> old = children(t, n);
      for (Element f : children(e, n)) t.insertBefore(f, old.isEmpty() ? null : old.get(0));
      for (Element o : old) t.removeChild(o);
    }
    return derive(kind, t);
  }

  /** Fields the service derives from others. */
  static Element derive(String kind, Element e) {
    String[][] refs = {{"Users", "roleId", "Roles", "roleName"}, {"LineItems", "orderId", "Orders", "orderName"}};
    for (String[] r : refs)
      if (kind.equals(r[0]) && child(e, r[1]) != null)
        for (Element o : data.get(r[2])) if (text(child(o, "id")).equals(text(child(e, r[1])))) set(e, r[3], text(child(o, "name")));
    return e;
  }

  static int perform(List<Element> rows, String action) {
    // Only DeactivateUsers is carried out in this stub. Any other action gives UNSUPPORTED_ACTION,
    // including ActivateUsers, which the service's UserService also offers.
    if (!action.equals("DeactivateUsers")) throw new Fault("ActionError.UNSUPPORTED_ACTION", action);
    int n = 0;
    for (Element e : rows)
      if (!text(child(e, "isActive")).equals("false")) { set(e, "isActive", "false"); n++; }
    return n;
  }

  static void set(Element e, String name, String value) {
    Element f = child(e, name);
    if (f == null) e.appendChild(field(name, value));
    else f.setTextContent(value);
  }

  static Element field(String name, String value) {
    Element f = store.createElement(name);
    f.setTextContent(value);
    return f;
  }

  /** Copies into the store without prefixes. In the seed, attributes but xsi:type are fields; 2024-03-05T13:04:09[ zone] a DateTime. */
  static Element copy(Element src, String name, boolean seed) {
    Element e = store.createElement(name);
    NamedNodeMap at = src.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      String n = at.item(i).getNodeName(), v = at.item(i).getNodeValue();
      if (n.startsWith("xmlns")) continue;
      if (!seed || n.matches("xsi:type|required|only")) e.setAttribute(local(n).equals("type") ? "xsi:type" : local(n), v);
      else if (!v.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*")) e.appendChild(field(n, v));
      else {
        String[] p = (v.contains(" ") ? v : v + " America/New_York").split("[-T: ]+");
        Element t = store.createElement(n), d = store.createElement("date");
        e.appendChild(t).appendChild(d);
        for (int j = 0; j < 7; j++)
          (j < 3 ? d : t).appendChild(field(new String[] {"year", "month", "day", "hour", "minute", "second", "timeZoneId"}[j],
              j < 6 ? String.valueOf(Integer.parseInt(p[j])) : p[j]));
      }
    }
    for (Node c = src.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element) e.appendChild(copy((Element) c, local(c.getNodeName()), seed));
      else if (c instanceof Text && !c.getNodeValue().isBlank()) e.appendChild(store.createTextNode(c.getNodeValue().trim()));
    // A DateTime sent without its zone is in the network's zone, as the service stores it.
    if (!seed && child(e, "date") != null && child(e, "hour") != null && child(e, "timeZoneId") == null)
      e.appendChild(field("timeZoneId", text(child(data.get("Networks").get(0), "timeZone"))));
    return e;
  }

  static void xml(StringBuilder b, Element e, String name) {
    b.append('<').append(name);
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) b.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(at.item(i).getNodeValue())).append('"');
    b.append('>');
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element) xml(b, (Element) c, ((Element) c).getTagName());
      else b.append(esc(c.getNodeValue()));
    b.append("</").append(name).append('>');
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static String envelope(String ns, String body) {
    // responseTime is always 1 in this stub, whereas the service reports how long the request
    // took.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Header><ResponseHeader xmlns=\"" + ns + "\"><requestId>"
        + UUID.randomUUID() + "</requestId><responseTime>1</responseTime></ResponseHeader></soap:Header><soap:Body>" + body
        + "</soap:Body></soap:Envelope>";
  }

  /** An ApiException as the service reports it: "[Reason @ trigger]". */
  static final class Fault extends RuntimeException {
    final String reason;

    Fault(String reason, String trigger) {
      super("[" + reason + " @ " + trigger + "]");
      this.reason = reason;
    }

    String xml(String ns) {
      return "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(getMessage()) + "</faultstring><detail><ApiExceptionFault xmlns=\""
          + ns + "\"><errors><errorString>" + reason + "</errorString></errors></ApiExceptionFault></detail></soap:Fault>";
    }
  }

  static Document parse(InputStream in) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder().parse(in);
  }

  static void reply(HttpExchange x, int code, String type, Object body) throws IOException {
    byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
    if (verbose) System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " -> " + code);
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }

  static String local(String n) { return n.substring(n.indexOf(':') + 1); }

  static String text(Element e) { return e == null ? "" : e.getTextContent().trim(); }

  /** The xsi:type of an element without its prefix. */
  static String type(Element e) {
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) if (local(at.item(i).getNodeName()).equals("type")) return local(at.item(i).getNodeValue());
    return "";
  }

  static List<Element> kids(Element e) { return children(e, null); }

  /** Child elements whose name without prefix is the name given (any name for null), ignoring case. */
  static List<Element> children(Element e, String name) {
    List<Element> r = new ArrayList<>();
    for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element && (name == null || local(c.getNodeName()).equalsIgnoreCase(name))) r.add((Element) c);
    return r;
  }

  static Element child(Element e, String name) {
    List<Element> l = children(e, name);
    return l.isEmpty() ? null : l.get(0);
  }
}
