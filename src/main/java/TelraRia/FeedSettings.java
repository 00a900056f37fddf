package TelraRia;

/**
 * How one feed is fetched: credentials (an auth token, or user and password with an auth scheme),
 * the method, further header lines, the timeout in seconds, a proxy and the SSL protocols; -1 is
 * unset for the numbers. With useCache a 304 answer (not modified) is accepted.
 */
public class FeedSettings {
  public String authToken;
  public String user;
  public String password;
  /**
   * -1 leaves the auth scheme unset.
   */
  public int authScheme = -1;
  public String method;
  public String otherHeaders;
  public int timeout = -1;
  public String proxyServer;
  public int proxyPort;
  public int proxyAuthScheme = -1;
  public String proxyUser;
  public String proxyPassword;
  public int proxySsl;
  public int sslProtocols = -1;
  /**
   * A 304 answer is accepted only with useCache.
   */
  public boolean useCache;
}
