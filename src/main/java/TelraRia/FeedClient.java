package TelraRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP client of a feed fetch, on the driver's HTTP client (HttpTransport): the settings become
 * the transport's request header, a proxy or firewall (SOCKS) its proxy keys, and the response is
 * told to the listener. config("name=value") sets a setting by name and config("name") reads it
 * ("useragent" is sent as the User-Agent). Auth schemes: 0 Basic, 1 Digest; proxy auth scheme 3 sends
 * no proxy credentials. A status of 300 or more is a ClientException.
 */
class FeedClient {
  private final ClientListener listener;
  private final SettingsMap header = new SettingsMap();
  /**
   * Names ignore case: "UserAgent=x" and "useragent" are the same entry.
   */
  private final Map<String, String> config = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /**
   * -1: the response is never cut.
   */
  private long maxDataSize = -1;
  private int authScheme;
  private int proxyAuthScheme;
  /**
   * Starts empty, so getResponse never returns null.
   */
  private byte[] response = new byte[0];

  FeedClient(ClientListener listener) {
    this.listener = listener;
  }

  String config(String setting) {
    int eq = setting.indexOf('=');
    // An unset name reads as empty text.
    if (eq < 0) return StringUtil.valueOrDefault(config.get(setting.trim()), "");
    // The name is trimmed but the value kept as written, so "a= b" stores " b".
    config.put(setting.substring(0, eq).trim(), setting.substring(eq + 1));
    return "";
  }

  void setMaxDataSize(long size) {
    maxDataSize = size;
  }

  void setPostData(byte[] data) {
    header.set("postData", ByteUtil.toText(data));
  }

  void setUser(String user) {
    header.set("User", user);
  }

  void setPassword(String password) {
    header.set("Password", password);
  }

  void setAuthScheme(int scheme) throws ClientConfigException {
    // Only 0 (Basic) and 1 (Digest) are accepted; anything else fails before any request.
    if (scheme != 0 && scheme != 1) throw new ClientConfigException("The auth scheme " + scheme + " is not supported.");
    authScheme = scheme;
  }

  void setHttpMethod(String method) {
    header.set("requestType", method);
  }

  void setContentType(String type) {
    header.set("ContentType", type);
  }

  void setOtherHeaders(String headers) {
    header.set("otherHeaders", headers);
  }

  void setTimeout(int seconds) {
    header.set("Timeout", String.valueOf(seconds));
  }

  /** Redirects are followed (1); the transport always follows them. */
  void setFollowRedirects(int follow) throws ClientConfigException {
    // Only 0 is refused; any other value is accepted and changes nothing.
    if (follow == 0) throw new ClientConfigException("Redirects are always followed.");
  }

  /** 1: the platform's TLS provider, the one the transport uses. */
  void setSecurityProvider(int provider) throws ClientConfigException {
    if (provider != 1) throw new ClientConfigException("The security provider " + provider + " is not supported.");
  }

  /** With auto-detect the JVM's proxy selection applies instead of a proxy set here. */
  void setProxyAutoDetect(boolean on) {
    // A ProxyServer set after this call is sent again; turning auto-detect off keeps the proxy.
    if (on) header.remove("ProxyServer");
  }

  void setProxyServer(String host) {
    header.set("ProxyServer", host);
  }

  void setProxyPort(int port) {
    header.set("ProxyPort", String.valueOf(port));
  }

  void setProxyUser(String user) {
    header.set("ProxyUser", user);
  }

  void setProxyPassword(String password) {
    header.set("ProxyPassword", password);
  }

  void setProxyAuthScheme(int scheme) {
    proxyAuthScheme = scheme;
  }

  /** 0 auto, 2 never and 3 tunnel are how the transport reaches a proxy; 1 (TLS to the proxy) is not supported. */
  void setProxySsl(int ssl) throws ClientConfigException {
    if (ssl == 1) throw new ClientConfigException("TLS to the proxy is not supported.");
  }

  /** 1 tunnel (an HTTP proxy), 2 SOCKS4, 3 SOCKS5. */
  void setFirewallType(int type) {
    // Any value other than 1, including SOCKS4 and SOCKS5, becomes SOCKS.
    header.set("ProxyType", type == 1 ? "HTTP" : "SOCKS");
  }

  /** The If-Modified-Since date among the other headers, empty when none is sent. */
  String getIfModifiedSince() {
    for (String line : StringUtil.valueOrDefault(header.get("otherHeaders"), "").split("\r\n")) {
      // The header name matches in any case; 18 is the length of "If-Modified-Since:".
      if (line.regionMatches(true, 0, "If-Modified-Since:", 0, 18)) return line.substring(18).trim();
    }
    return "";
  }

  /** The response body, cut at the maximum data size (-1: whole). */
  byte[] getResponse() {
    // Example: with a maximum of 100, a 250-byte body gives its first 100 bytes; the stored body
    // stays whole.
    return maxDataSize < 0 || response.length <= maxDataSize ? response : Arrays.copyOf(response, (int) maxDataSize);
  }

  void get(String url) throws ApiException {
    // A GET sends no body, even after setPostData.
    header.remove("postData");
    send(url);
  }

  void post(String url) throws ApiException {
    send(url);
  }

  private void send(String url) throws ApiException {
    SettingsMap request = new SettingsMap(header);
    request.set("url", url);
    request.set("RequestName", "feed");
    StringBuilder other = new StringBuilder(StringUtil.valueOrDefault(request.get("otherHeaders"), ""));
    // The User-Agent line is joined with CRLF after any other header lines.
    if (!config("useragent").isEmpty()) other.append(other.length() > 0 ? "\r\n" : "").append("User-Agent: ").append(config("useragent"));
    // Only scheme 0 adds an Authorization line here; with 1 this method adds none.
    if (authScheme == 0 && !StringUtil.isEmpty(request.get("User"))) {
      // A missing password is sent as empty: user "u" gives "u:".
      String credentials = request.get("User") + ":" + StringUtil.valueOrDefault(request.get("Password"), "");
      other.append(other.length() > 0 ? "\r\n" : "").append("Authorization: Basic ").append(StringUtil.encode(ByteUtil.toBytes(credentials)));
    }
    request.set("otherHeaders", other.toString());
    // Scheme 3 drops the proxy user from this request.
    if (proxyAuthScheme == 3) request.remove("ProxyUser");
    HttpURLConnection c = HttpTransport.forOwner(this).open(request);
    try {
      int code = HttpTransport.status(c);
      String host = c.getURL().getHost();
      // A final URL that differs from the requested one is reported as a redirect.
      if (!c.getURL().toString().equals(url)) listener.onRedirect(c.getURL().toString());
      // The listener gets the status before the check, error codes included.
      listener.onResponseCode(host, code, c.getResponseMessage());
      // The body is read even for an error status, so getResponse holds it after a
      // ClientException.
      try (InputStream in = HttpTransport.stream(c)) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        response = out.toByteArray();
      }
      if (code >= 300) throw new ClientException(code + " " + c.getResponseMessage());
      listener.onDocument(response, host, c.getContentType(), config("useragent"), new boolean[1]);
    } catch (IOException e) {
      // A read failure becomes a ClientException that names the URL.
      throw new ClientException("The response of " + url + " could not be read: " + e.getMessage());
    } finally {
      // The connection is closed on every path, on success and on error.
      c.disconnect();
    }
  }
}
