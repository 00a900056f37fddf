package TelraRia;

import java.text.MessageFormat;

/**
 * Formats messages with {0}-style placeholders.
 */
public class Messages {
  public static String format(String pattern, Object... args) {
    // Quotes are doubled so MessageFormat prints each apostrophe as is; for example, "it's {0}"
    // keeps its apostrophe instead of starting a quoted section.
    return MessageFormat.format(pattern.replace("'", "''"), args);
  }
}
