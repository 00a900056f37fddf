package TelraRia;

/**
 * Puts the connection's request settings on a request header, for every call made with it: the
 * Authorization lines (Bearer with OAuthAccessToken; Negotiate with the kerberostoken the connection
 * obtained), the Timeout, and the User/Password that a Digest challenge is answered with.
 */
public class RequestInitializer {

    public void init(RequestContext ctx, ConnectionConfig conn, SettingsMap header) throws ApiException {
        // A connection passed in wins over the request's "connection" parameter.
        if (conn == null) conn = (ConnectionConfig) ctx.getParam("connection");
        if (conn == null) throw ApiExceptions.create("The request {0} has no connection.", ctx.getRequestName());
        StringBuilder lines = new StringBuilder();
        String token = conn.get("OAuthAccessToken");
        // The token is trimmed, so stray whitespace never reaches the header.
        if (!StringUtil.isEmpty(token)) lines.append("Authorization: Bearer ").append(token.trim());
        String kerberos = conn.get("kerberostoken");
        if (!StringUtil.isEmpty(kerberos))
            lines.append(lines.length() > 0 ? "\r\n" : "").append("Authorization: Negotiate ").append(kerberos.trim());
        header.set("otherHeaders", lines.toString());
        // Timeout is 60 when the connection does not set it.
        header.set("Timeout", Integer.toString(conn.getInt("Timeout", 60)));
        header.set("User", conn.get("User"));
        header.set("Password", conn.get("Password"));
    }
}
