package TelraRia;

import java.util.Locale;

/**
 * The format providers in use.
 */
public class FormatProviders {
  /**
   * One shared Locale.ROOT instance, so output does not depend on the host locale.
   */
  private static final FormatProvider DEFAULT = new FormatProvider(Locale.ROOT);

  /** Locale-neutral formatting. */
  public static FormatProvider getDefault() {
    return DEFAULT;
  }
}
