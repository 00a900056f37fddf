/*
 * Turns script markup into a TemplateNode tree in one forward scan. read keeps a stack of open
 * elements: it appends text and CDATA to the element on top, attaches each new start tag to that
 * element or makes it the root, and pops on a matching end tag. skipTo finds where comments,
 * CDATA, declarations and end tags end, and decode replaces entity references in text and
 * attribute values. Malformed input is reported as an ApiException that gives a position in the
 * text.
 */
package TelraRia;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads schema script text into a tree of TemplateNode. It is tolerant where the scripts are not
 * strict XML: a quoted attribute value runs to its closing quote even when it holds '<', and
 * prefixes need no declaration.
 */
public final class ScriptReader {
  private ScriptReader() {
  }

  /** Parses the script and returns its root element. */
  public static TemplateNode read(String text) throws ApiException {
    // The innermost open element is on top of the stack, and an element is pushed only when it
    // expects a separate end tag.
    Deque<TemplateNode> open = new ArrayDeque<TemplateNode>();
    TemplateNode root = null;
    int i = 0;
    int n = text.length();
    while (i < n) {
      int lt = text.indexOf('<', i);
      if (lt < 0) {
        lt = n;
      }
      // Text before the first element, or after the root has closed, has no element to hold it and
      // is dropped.
      if (lt > i && !open.isEmpty()) {
        open.peek().text += decode(text.substring(i, lt));
      }
      if (lt >= n) {
        break;
      }
      if (text.startsWith("<!--", lt)) {
        i = skipTo(text, lt, "-->");
      } else if (text.startsWith("<![CDATA[", lt)) {
        int end = skipTo(text, lt, "]]>");
        if (!open.isEmpty()) {
          // Offsets 9 and 3 are the lengths of "<![CDATA[" and "]]>", so the content is kept raw
          // with no entity decoding; "<![CDATA[a<b]]>" adds "a<b".
          open.peek().text += text.substring(lt + 9, end - 3);
        }
        i = end;
      } else if (text.startsWith("<?", lt) || text.startsWith("<!", lt)) {
        i = skipTo(text, lt, ">");
      } else if (text.startsWith("</", lt)) {
        int end = skipTo(text, lt, ">");
        // end - 1 leaves out the '>', and trimming lets "</x >" match x.
        String name = text.substring(lt + 2, end - 1).trim();
        if (open.isEmpty() || !open.peek().name.equals(name)) {
          throw ApiExceptions.invalid("Unexpected end tag </{0}> at position {1} of the script.", name, lt);
        }
        open.pop();
        i = end;
      } else {
        int p = lt + 1;
        int start = p;
        // The element name stops at whitespace, '>' or '/', so "<br/>" gives the name br.
        while (p < n && !Character.isWhitespace(text.charAt(p)) && text.charAt(p) != '>' && text.charAt(p) != '/') {
          p++;
        }
        TemplateNode node = new TemplateNode(text.substring(start, p), lt);
        boolean selfClosing = false;
        while (true) {
          while (p < n && Character.isWhitespace(text.charAt(p))) {
            p++;
          }
          if (p >= n) {
            throw ApiExceptions.invalid("The element <{0}> at position {1} of the script is not closed.", node.name, lt);
          }
          char c = text.charAt(p);
          if (c == '>') {
            p++;
            break;
          }
          if (c == '/' && p + 1 < n && text.charAt(p + 1) == '>') {
            selfClosing = true;
            p += 2;
            break;
          }
          // The attribute name is everything before the next '=', trimmed. The value must be
          // quoted and ends at the next matching quote, which is why a '<' inside it is accepted.
          int eq = text.indexOf('=', p);
          if (eq < 0) {
            throw ApiExceptions.invalid("Bad attribute in <{0}> at position {1} of the script.", node.name, p);
          }
          String attrName = text.substring(p, eq).trim();
          int q = eq + 1;
          while (q < n && Character.isWhitespace(text.charAt(q))) {
            q++;
          }
          char quote = q < n ? text.charAt(q) : 0;
          int close = (quote == '"' || quote == '\'') ? text.indexOf(quote, q + 1) : -1;
          if (close < 0) {
            throw ApiExceptions.invalid("Unquoted value of attribute {0} in <{1}> at position {2} of the script.", attrName, node.name, q);
          }
          node.attributes.add(new Attribute(attrName, decode(text.substring(q + 1, close))));
          p = close + 1;
        }
        // A second top-level element is rejected even after the first one has closed.
        if (open.isEmpty()) {
          if (root != null) {
            throw ApiExceptions.invalid("The script has more than one root element.");
          }
          root = node;
        } else {
          open.peek().addChild(node);
        }
        if (!selfClosing) {
          open.push(node);
        }
        i = p;
      }
    }
    // Empty text, text with no element, or an element left open all fail here.
    if (root == null || !open.isEmpty()) {
      throw ApiExceptions.invalid("The script is empty or has unclosed elements.");
    }
    return root;
  }

  private static int skipTo(String text, int from, String end) throws ApiException {
    int e = text.indexOf(end, from);
    if (e < 0) {
      throw ApiExceptions.invalid("Unterminated markup at position {0} of the script.", from);
    }
    // Returns the index just past the terminator, so scanning resumes after it; skipTo("<!--x-->",
    // 0, "-->") returns 8.
    return e + end.length();
  }

  private static String decode(String s) {
    if (s.indexOf('&') < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // An '&' with no later ';' is copied unchanged.
      int semi = c == '&' ? s.indexOf(';', i) : -1;
      if (semi < 0) {
        sb.append(c);
        continue;
      }
      String ent = s.substring(i + 1, semi);
      // If the name is none of these five and not numeric, only the '&' is copied, and the
      // following characters are copied one by one.
      String rep = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
          : ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
      if (rep == null && ent.startsWith("#x")) {
        rep = String.valueOf((char)Integer.parseInt(ent.substring(2), 16));
      } else if (rep == null && ent.startsWith("#")) {
        rep = String.valueOf((char)Integer.parseInt(ent.substring(1)));
      }
      if (rep == null) {
        sb.append(c);
      } else {
        sb.append(rep);
        // Skips to the ';', and the loop's increment then moves past it.
        i = semi;
      }
    }
    return sb.toString();
  }
}
