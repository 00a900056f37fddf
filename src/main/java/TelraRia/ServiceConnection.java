package TelraRia;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * A connection that sends requests to a service through the driver's HTTP client. writeData gathers
 * the data of one request; at its last chunk the request is sent and stays in the pending requests
 * until it is answered, and its result (createResult) joins the pending responses, or the pending
 * errors when it failed. The auth scheme given at construction tells whether OAuth authorizes the
 * connection (2). Requests carry the user agent, and the access and secret key as the credentials
 * of a service that asks for them. Messages up to the log level go to the log of the connection
 * settings (serverInfo).
 */
public abstract class ServiceConnection<Q extends ServiceRequest, R, S extends ServiceResult>
    implements RowsReadListener {
  /** The auth scheme of a connection that OAuth authorizes. */
  static final int AUTH_OAUTH = 2;

  protected boolean useOAuth;
  private final ConnectionConfig settings;
  private final int authScheme;
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private String userAgent = "";
  private String accessKey = "";
  private String secretKey = "";
  private String contentType = "application/x-www-form-urlencoded";
  private int logLevel = 1;

  protected ServiceConnection(Object owner, Object serverInfo, int authScheme) {
    // With no ConnectionConfig, the timeout is 60, nothing is logged and the transport is keyed to
    // this connection.
    this.settings = serverInfo instanceof ConnectionConfig ? (ConnectionConfig) serverInfo : null;
    this.authScheme = authScheme;
    // reinitialize sets useOAuth again from the same scheme.
    this.useOAuth = authScheme == AUTH_OAUTH;
  }

  protected abstract S createResult();

  protected abstract Vector getPendingRequests();

  protected abstract Vector getPendingResponses();

  protected abstract Vector getPendingErrors();

  public void setUserAgent(String userAgent) {
    // null is stored as empty, so the getters never return null, and an empty user agent sends no
    // User-Agent header.
    this.userAgent = userAgent == null ? "" : userAgent;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getAccessKey() {
    return accessKey;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey == null ? "" : accessKey;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey == null ? "" : secretKey;
  }

  /** Drops the requests, results and data not yet sent, and the user agent; the auth scheme stays. */
  public void reinitialize() {
    getPendingRequests().clear();
    getPendingResponses().clear();
    getPendingErrors().clear();
    data.reset();
    userAgent = "";
    // Restores useOAuth to what the auth scheme gives, undoing any change since construction.
    useOAuth = authScheme == AUTH_OAUTH;
  }

  /** Reads (prop.isGet()) or sets UserAgent, ContentType or LogLevel; other names are unknown (202). */
  protected String getProperty(ConfigProperty prop) throws ConfigException {
    if (prop.isNamed("UserAgent")) {
      if (!prop.isGet()) setUserAgent(prop.getValue());
      return userAgent;
    } else if (prop.isNamed("ContentType")) {
      if (!prop.isGet()) contentType = prop.getValue();
      return contentType;
    } else if (prop.isNamed("LogLevel")) {
      if (!prop.isGet()) logLevel = StringUtil.toInt(prop.getValue(), 1);
      return String.valueOf(logLevel);
    }
    // 202 is the code for an unknown property name.
    throw new ConfigException(202, "Unknown config property name \"" + prop.getName() + "\".");
  }

  /**
   * Adds a chunk of the request for the path (a URL). At the last chunk (isLastChunk != 0) the
   * request is sent: a read (isReader) as a GET with the data as query text, else a POST of the data
   * with the content type.
   */
  protected void writeData(String pathname, int length, byte[] data, int isLastChunk, boolean isReader) {
    // A null chunk adds nothing, so a last chunk of null sends what was already gathered.
    if (data != null) this.data.write(data, 0, length);
    // Earlier chunks only accumulate; nothing is sent before the last one.
    if (isLastChunk == 0) return;
    String text = ByteUtil.toText(this.data.toByteArray());
    // Cleared before sending, so the next request starts empty even if this one fails.
    this.data.reset();
    ServiceRequest request = new ServiceRequest(pathname, text);
    // The request stays pending only while in flight; the finally removes it whatever the outcome.
    getPendingRequests().add(request);
    S result = createResult();
    try {
      SettingsMap header = new SettingsMap();
      header.set("RequestName", pathname);
      if (isReader) {
        // For example, path "/a?x=1" and text "y=2" give "/a?x=1&y=2"; empty text leaves the path
        // unchanged.
        header.set("url", text.isEmpty() ? pathname : pathname + (pathname.contains("?") ? "&" : "?") + text);
      } else {
        header.set("url", pathname);
        header.set("postData", text);
        header.set("ContentType", contentType);
      }
      header.set("otherHeaders", userAgent.isEmpty() ? "" : "User-Agent: " + userAgent);
      header.set("Timeout", String.valueOf(settings == null ? 60 : settings.getInt("Timeout", 60)));
      header.set("User", accessKey);
      header.set("Password", secretKey);
      // One transport per settings object, or per connection when there are none.
      HttpURLConnection c = HttpTransport.forOwner(settings == null ? this : settings).open(header);
      try {
        result.setResponse(HttpTransport.status(c), HttpTransport.read(c));
      } finally {
        // Disconnected even when reading the response fails.
        c.disconnect();
      }
      // Logged at level 2, so hidden at the default log level of 1; status below 400 counts as a
      // response, 400 and above as an error.
      log(2, "{0} {1}: HTTP {2}", isReader ? "GET" : "POST", pathname, result.getStatus());
      (result.getStatus() < 400 ? getPendingResponses() : getPendingErrors()).add(result);
    } catch (ApiException e) {
      // The failure is kept on the result and filed with the errors; unchecked exceptions
      // propagate.
      result.setError(e);
      getPendingErrors().add(result);
    } finally {
      getPendingRequests().remove(request);
    }
  }

  void log(int level, String format, Object... args) {
    // Only messages at or below logLevel are written, and only when there are connection settings.
    if (settings != null && level <= logLevel) settings.getLogger().log(level, LogCategory.AUTH, format, args);
  }
}
