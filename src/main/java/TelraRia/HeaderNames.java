package TelraRia;

/**
 * Names of the HTTP headers that carry credentials.
 */
final class HeaderNames {
  /**
   * HTTP header names match in any case; these are the usual spellings.
   */
  static final String authorization = "Authorization";
  static final String proxyAuthorization = "Proxy-Authorization";
  /** The header of the auth token a feed server takes. */
  static final String authentication = ConfigKeys.authTokenKey;

  private HeaderNames() {
  }
}
