package TelraRia;

import java.util.Vector;

/**
 * One "name=value" part of an HTTP header such as Set-Cookie ("a=b; Path=/; Secure").
 */
public class HeaderParam {
    private final String name;
    private final String value;

    HeaderParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The ";"-separated parts of the header, in order; a part with no "=" has an empty value. */
    public static Vector parse(String header) {
        Vector<HeaderParam> list = new Vector<>();
        if (header == null) return list;
        // Split on every ";", so a quoted value that contains ";" is cut in two.
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String v = eq < 0 ? "" : part.substring(eq + 1).trim();
            // Surrounding double quotes are dropped: a="x y" gives x y. A lone '"' stays because
            // the length must exceed 1.
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            // A part without "=", such as Secure, becomes a name with the value "".
            list.add(new HeaderParam(eq < 0 ? part : part.substring(0, eq).trim(), v));
        }
        return list;
    }

    /** The value of the first part named name (any case), "" when there is none. */
    public static String findValue(Vector params, String name) {
        for (Object o : params)
            if (((HeaderParam) o).name.equalsIgnoreCase(name)) return ((HeaderParam) o).value;
        return "";
    }

    public static boolean contains(Vector params, String name) {
        for (Object o : params)
            if (((HeaderParam) o).name.equalsIgnoreCase(name)) return true;
        return false;
    }
}
