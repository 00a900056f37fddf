package TelraRia;

/**
 * Evaluates script text: each [name] or [item.name] is replaced by that value of an item (a bare
 * name reads the current item, then _input); "\[" writes a plain '['.
 */
public class ExpressionEvaluator {
  private final String text;
  private final TemplateNode source;
  private final boolean required;

  /**
   * @param required a reference to a missing value is an error instead of empty text
   */
  public ExpressionEvaluator(String text, TemplateNode source, boolean required) {
    // Null text is treated as empty.
    this.text = text == null ? "" : text;
    this.source = source;
    this.required = required;
  }

  public String evaluate(TemplateContext context) throws ApiException {
    // With no '[' there is neither a reference nor an escape to handle.
    if (text.indexOf('[') < 0) {
      return text;
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '[') {
        sb.append('[');
        i += 2;
        continue;
      }
      // An unclosed '[' is written as it is, like any other character.
      int end = c == '[' ? text.indexOf(']', i) : -1;
      if (end < 0) {
        sb.append(c);
        i++;
        continue;
      }
      // Example: "a[x]b" with x = 1 gives "a1b"; the name is trimmed, so [ x ] reads x.
      String ref = text.substring(i + 1, end).trim();
      String value = context.resolveValue(ref);
      if (value == null && required) {
        throw new TemplateException(source == null ? "expression" : source.name, "No value for [" + ref + "].", source);
      }
      sb.append(value == null ? "" : value);
      // Resumes after the closing ']'.
      i = end + 1;
    }
    return sb.toString();
  }
}
