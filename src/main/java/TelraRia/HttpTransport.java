/*
 * Sends each service request over HttpURLConnection and passes the response to a
 * SoapResponseHandler. There is one transport, and so one cookie list, per owner object. call
 * loops over attempts, and each attempt opens a fresh connection through open. open sends through
 * send and, on a Digest 401 challenge, resends once with an Authorization header. send applies the
 * proxy, timeouts, extra headers, stored cookies and body, then forces the response so that
 * keepCookies records Set-Cookie headers before status and body are read.
 */
package TelraRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The HTTP client of every service call (HttpsURLConnection for https URLs). A request is described
 * by its settings: "url", "postData" (sent as a POST body when present), "requestType", "ContentType" (of
 * the body; a SOAP request without it), "Timeout"
 * (seconds, 0 for none), "otherHeaders" (CRLF-separated "Name: value" lines that RequestInitializer
 * fills), "User"/"Password" for servers that ask for Digest authentication, and a proxy: "ProxyServer",
 * "ProxyPort", "ProxyType" (HTTP or SOCKS), "ProxyUser"/"ProxyPassword". Cookies a server sets
 * are kept per connection and sent back on later calls.
 */
final class HttpTransport {
    static final int MAX_ATTEMPTS = 3;
    static final int RETRY_DELAY_MS = 500;
    /**
     * Weak keys let a transport and its cookies be dropped once nothing else references its owner;
     * the synchronized wrapper guards the map across threads.
     */
    private static final Map<Object, HttpTransport> byOwner = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Guarded by this instance's lock in keepCookies and cookieHeader, because concurrent calls of
     * one owner share the list.
     */
    private final List<Cookie> cookies = new ArrayList<>();

    /** The client of one connection (its cookies are shared by that connection's calls). */
    static HttpTransport forOwner(Object owner) {
        return byOwner.computeIfAbsent(owner, o -> new HttpTransport());
    }

    /**
     * Sends the request and cuts its response into rows with the handler. A fault whose code or text
     * the handler finds retryable is retried, MAX_ATTEMPTS times in all.
     */
    List<SettingsMap> call(SoapResponseHandler handler, SettingsMap header) throws ApiException {
        // Both settings go through number: missing or unparseable text gives the default and
        // negatives become 0. 0 attempts acts like 1, because the first failure already meets
        // attempt >= attempts.
        int attempts = number(header.get("MaxAttempts"), MAX_ATTEMPTS);
        long delay = number(header.get("RetryDelay"), RETRY_DELAY_MS);
        for (int attempt = 1; ; attempt++) {
            // open sits outside the try, so a failure to send is thrown at once and never retried.
            // Only ApiExceptions from status, read or parse can be retried.
            HttpURLConnection c = open(header);
            try {
                return handler.parse(status(c), read(c), header);
            } catch (ApiException e) {
                if (attempt >= attempts || !handler.isRetryable(e, header)) throw e;
            } finally {
                // Runs on every attempt, before the sleep, so no connection stays open while
                // waiting.
                c.disconnect();
            }
            try {
                // The delay grows linearly: with the defaults, 500 ms after the first failure and
                // 1000 ms after the second.
                Thread.sleep(delay * attempt);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the wrapped exception leaves the loop.
                Thread.currentThread().interrupt();
                throw ApiExceptions.wrap(e);
            }
        }
    }

    /** Sends the request; the returned connection has its response status read. */
    HttpURLConnection open(SettingsMap header) throws ApiException {
        String url = header.get("url");
        if (url == null || url.isEmpty()) throw ApiExceptions.create("No URL is set for the request.");
        String postData = header.get("postData");
        byte[] body = postData == null ? null : ByteUtil.toBytes(postData);
        // A body always means POST, whatever requestType says.
        String method = body != null ? "POST" : header.get("requestType") == null ? "GET" : header.get("requestType").toUpperCase();
        try {
            HttpURLConnection c = send(url, method, body, header, null);
            String challenge = c.getHeaderField("WWW-Authenticate");
            // Digest is answered only once, and only when a User is set. Any other 401 is returned
            // as is for the handler to judge.
            if (status(c) == 401 && challenge != null && challenge.regionMatches(true, 0, "Digest", 0, 6)
                    && header.get("User") != null && !header.get("User").isEmpty()) {
                DigestAuthenticator digest = new DigestAuthenticator();
                digest.setCredentials(header.get("User"), header.get("Password") == null ? "" : header.get("Password"));
                URL u = new URL(url);
                // The digest URI is the path with its query, or "/" for a bare host.
                digest.setRequest(method, u.getFile().isEmpty() ? "/" : u.getFile(), body);
                // Skips the six-letter scheme word so that only the challenge parameters are
                // parsed.
                digest.parseChallenge(challenge.substring(6).trim());
                c.disconnect();
                c = send(url, method, body, header, digest.buildAuthorizationHeader());
            }
            return c;
        } catch (IOException e) {
            throw new ApiException("http", "The request " + header.get("RequestName") + " to " + url + " failed: " + e, e);
        }
    }

    private HttpURLConnection send(String url, String method, byte[] body, SettingsMap header, String authorization) throws IOException {
        URL u = new URL(url);
        Proxy proxy = proxy(header);
        HttpURLConnection c = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        String proxyUser = header.get("ProxyUser");
        if (proxy != null && proxyUser != null && !proxyUser.isEmpty()) {
            PasswordAuthentication credentials = new PasswordAuthentication(proxyUser,
                    (header.get("ProxyPassword") == null ? "" : header.get("ProxyPassword")).toCharArray());
            // The authenticator is set on this connection only and answers proxy prompts alone, so
            // the proxy password is not given to the target server.
            c.setAuthenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return getRequestorType() == RequestorType.PROXY ? credentials : null;
                }
            });
        }
        // The default of 60 s becomes 60000 ms. A value of 0 stays 0, which HttpURLConnection
        // treats as no timeout.
        int timeout = timeoutSeconds(header) * 1000;
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(method);
        c.setInstanceFollowRedirects(true);
        String other = header.get("otherHeaders");
        if (other != null) {
            for (String line : other.split("\r\n")) {
                int colon = line.indexOf(':');
                // Skips lines with no colon or with an empty name.
                if (colon <= 0) continue;
                String name = line.substring(0, colon).trim();
                // When a Digest header is passed, a caller-supplied Authorization line is dropped
                // so that only one is sent.
                if (authorization != null && name.equalsIgnoreCase("Authorization")) continue;
                // addRequestProperty keeps repeated names as separate values.
                c.addRequestProperty(name, line.substring(colon + 1).trim());
            }
        }
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        String cookieHeader = cookieHeader(u);
        if (!cookieHeader.isEmpty()) c.setRequestProperty("Cookie", cookieHeader);
        if (body != null) {
            c.setDoOutput(true);
            String type = header.get("ContentType");
            c.setRequestProperty("Content-Type", type == null ? "text/xml; charset=utf-8" : type);
            // The empty quoted SOAPAction is added only with the default SOAP content type.
            if (type == null) c.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Forces the exchange here so that cookies from a 401 are stored before open checks the
        // challenge, letting the Digest resend carry them.
        c.getResponseCode();
        keepCookies(c);
        return c;
    }

    /** The proxy of "ProxyServer", "ProxyPort" and "ProxyType" (HTTP or SOCKS); null: the JVM's proxy selection. */
    private static Proxy proxy(SettingsMap header) {
        String host = header.get("ProxyServer");
        if (host == null || host.isEmpty()) return null;
        Proxy.Type type = "SOCKS".equalsIgnoreCase(header.get("ProxyType")) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        // Default ports: 1080 for SOCKS and 80 for HTTP.
        return new Proxy(type, new InetSocketAddress(host, number(header.get("ProxyPort"), type == Proxy.Type.SOCKS ? 1080 : 80)));
    }

    private static int timeoutSeconds(SettingsMap header) {
        return number(header.get("Timeout"), 60);
    }

    private static int number(String s, int dflt) {
        try {
            // Example: " 5 " gives 5 and "-3" gives 0. null throws NullPointerException and, like
            // "abc", falls back to dflt.
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static int status(HttpURLConnection c) throws ApiException {
        try {
            // The code was already fetched in send, so the cached value is returned without
            // resending.
            return c.getResponseCode();
        } catch (IOException e) {
            throw new ApiException("http", "The request to " + c.getURL() + " failed: " + e, e);
        }
    }

    /** The response stream, or the error stream of a failed status. */
    static InputStream stream(HttpURLConnection c) throws ApiException {
        try {
            // An error status with no body yields an empty stream, so read decodes zero bytes
            // instead of failing.
            InputStream in = status(c) >= 400 ? c.getErrorStream() : c.getInputStream();
            return in == null ? InputStream.nullInputStream() : in;
        } catch (IOException e) {
            throw new ApiException("http", "The response of " + c.getURL() + " could not be read: " + e, e);
        }
    }

    static String read(HttpURLConnection c) throws ApiException {
        try (InputStream in = stream(c)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Buffers the whole body in memory before decoding.
            in.transferTo(out);
            return ByteUtil.toText(out.toByteArray());
        } catch (IOException e) {
            throw new ApiException("http", "The response of " + c.getURL() + " could not be read: " + e, e);
        }
    }

    private synchronized void keepCookies(HttpURLConnection c) {
        for (Map.Entry<String, List<String>> field : c.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) continue;
            for (String h : field.getValue()) {
                Cookie k = Cookie.parse(h);
                if (k == null) continue;
                // A cookie equal to a stored one replaces it and moves to the end of the list.
                cookies.remove(k);
                cookies.add(k);
            }
        }
    }

    private synchronized String cookieHeader(URL u) {
        StringBuilder sb = new StringBuilder();
        for (Cookie k : cookies) {
            // A leading dot is ignored, so domain ".b.c" matches host "a.b.c" as well as "b.c"; an
            // empty domain matches every host.
            String domain = k.getDomain().startsWith(".") ? k.getDomain().substring(1) : k.getDomain();
            if (!domain.isEmpty() && !u.getHost().endsWith(domain)) continue;
            // Sent only when the request path starts with the cookie's path.
            if (!u.getPath().startsWith(k.getPath())) continue;
            // Secure cookies travel only over https.
            if (k.isSecure() && !"https".equalsIgnoreCase(u.getProtocol())) continue;
            sb.append(sb.length() > 0 ? "; " : "").append(k);
        }
        return sb.toString();
    }
}
