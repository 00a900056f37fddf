package TelraRia;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the SQL of a query for a database: identifiers in double quotes are written in the
 * dialect's quote format (string literals are left alone); a read-only database takes only SELECT.
 */
class QueryWriter {
  /**
   * Literals come first in the alternation, so a double quote inside '...' is never taken for an
   * identifier. Group 1 is set only for a double-quoted name.
   */
  private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'|\"((?:[^\"]|\"\")*)\"");

  static String build(SqlQuery query, String quoteFormat, TypeSettings options) throws SQLException {
    String sql = query.getSql();
    // This is a case-insensitive prefix test on the trimmed text. Text shorter than six
    // characters, or opening with another keyword, is refused with SQLState 25006.
    if (options.readOnly && !sql.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
      throw new SQLException("The database is read-only; it takes no statement but SELECT: " + sql, "25006");
    }
    Matcher m = QUOTED.matcher(sql);
    StringBuffer out = new StringBuffer();
    while (m.find()) {
      // A literal is written back as is. A name has its doubled quotes undone before formatting,
      // e.g. "a""b" becomes a"b inside quoteFormat.
      String name = m.group(1) == null ? m.group() : String.format(quoteFormat, m.group(1).replace("\"\"", "\""));
      // quoteReplacement stops $ and \ in the text from being read as group references.
      m.appendReplacement(out, Matcher.quoteReplacement(name));
    }
    return m.appendTail(out).toString();
  }
}
