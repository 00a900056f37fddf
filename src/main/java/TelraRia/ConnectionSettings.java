package TelraRia;

/**
 * Settings shared by the connections of one data source.
 */
public class ConnectionSettings {
  private final FormatProvider formatProvider;
  /** The proxy of the data source's requests (feeds): names or codes of the auth scheme, SSL use and type. */
  public String proxyAutoDetect;
  public String proxyServer;
  public String proxyPort;
  public String proxyUser;
  public String proxyPassword;
  public String proxyAuthScheme;
  public String proxySsl;
  public String proxyType;

  public ConnectionSettings(FormatProvider formatProvider) {
    // The format provider is fixed at construction. The proxy fields are set directly.
    this.formatProvider = formatProvider;
  }

  public FormatProvider getFormatProvider() {
    return formatProvider;
  }
}
