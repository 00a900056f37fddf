/*
 * Supplies default SQL lexical rules (escape and quote characters, charset introducers, parameter
 * markers, operator characters) and maps every ValueType to SqlType.DEFAULT; the static
 * initializer builds the shared INSTANCE from the empty DefaultDialect subclass.
 */
package TelraRia;

public abstract class DialectSyntax
{
    public static final DialectSyntax INSTANCE;
    static final class DefaultDialect extends DialectSyntax
    {
    }

    /**
     * Each call returns a fresh array, so callers may change it without affecting later calls.
     */
    public char[] getEscapeChars() {
        return new char[] { '\\' };
    }

    public char[] getQuoteChars() {
        return new char[] { '"' };
    }

    public String[] getCharsetIntroducers() {
        return new String[] { "_latin1", "_utf8", "N" };
    }

    public String[] getParameterMarkers() {
        return new String[] { "?", "@" };
    }

    public String getOperatorChars() {
        return "!<=>*,+-%/|&";
    }

    public SqlType getDataType(final ValueType dataType) throws Exception {
        return SqlType.DEFAULT;
    }
    static {
        INSTANCE = new DefaultDialect();
    }
}
