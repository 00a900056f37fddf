package TelraRia;

/**
 * Settings shared by the connections of one data source.
 */
public class ConnectionSettings {
  private final FormatProvider formatProvider;

  public ConnectionSettings(FormatProvider formatProvider) {
    this.formatProvider = formatProvider;
  }

  public FormatProvider getFormatProvider() {
    return formatProvider;
  }
}
