package TelraRia;

import java.util.Locale;

/**
 * The locale numbers and dates are formatted with.
 */
public class FormatProvider {
  private final Locale locale;

  public FormatProvider(Locale locale) {
    this.locale = locale;
  }
}
