package TelraRia;

import java.util.Locale;

/**
 * Formats messages with {0}-style placeholders after a localizer has given their text in the
 * language of the JVM.
 */
public class MessageFormatter {
  /** The language the messages are written in. */
  public static final String DEFAULT_LOCALE = "en";

  public static String format(Localizer localizer, String str, Object[] args) {
    // Only the language of the JVM default locale is passed, so its country and variant play no
    // part.
    return Messages.format(localizer.localize(Locale.getDefault().getLanguage(), str), args);
  }

  /** An error of the source (its code) with the formatted message. */
  public static ScalarFunctionException createException(Localizer localizer, String source, String str, Object[] args) {
    return new ApiException(source, format(localizer, str, args));
  }
}
