package TelraRia;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The connection's log: messages go to java.util.logging under the driver's package name.
 * Level 1 is the least detailed, higher levels are more verbose.
 */
public class EventLog {
  private static final Logger LOG = Logger.getLogger("cdata.jdbc.googleadsmanager");

  private static Level toLevel(int level) {
    // Example: 1 or lower gives INFO, 2 FINE, 3 FINER, and 4 or more FINEST.
    return level <= 1 ? Level.INFO : level == 2 ? Level.FINE : level == 3 ? Level.FINER : Level.FINEST;
  }

  public void log(int level, LogCategory category, String format, Object... args) {
    Level l = toLevel(level);
    // The message is built only when this level would be logged.
    if (LOG.isLoggable(l)) {
      // MessageFormat runs only when arguments are given, so a bare message keeps its braces and
      // quotes as written.
      LOG.log(l, "[" + category + "] " + (args == null || args.length == 0 ? format : MessageFormat.format(format, args)));
    }
  }

  public void logError(int level, LogCategory category, Exception ex) {
    LOG.log(toLevel(level), "[" + category + "] " + ex.getMessage(), ex);
  }
}
