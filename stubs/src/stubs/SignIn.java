/*
 * STAND-IN for Google sign-in (OAuth 2.0), not the real service. The authorization endpoint hands out
 * a code at once (302 to redirect_uri?code=..&state=.., the same query as the body; 200 with that body
 * when there is no http(s) redirect_uri). The token endpoint exchanges a code (checking the S256 PKCE
 * verifier) or a refresh token for an access token that the SOAP stand-in accepts.
 */
package stubs;

import static stubs.AdManagerStub.*;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Google sign-in, neither endpoint checks client_id or client_secret. Any caller gets codes
 * and tokens.
 */
final class SignIn {
  /** Code -> {code_challenge, redirect_uri, scope}. */
  static final Map<String, String[]> codes = new ConcurrentHashMap<>();
  /** Refresh token -> scope. */
  static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
  static final SecureRandom random = new SecureRandom();

  static void authorize(HttpExchange x) throws IOException {
    Map<String, String> p = params(x.getRequestURI().getRawQuery());
    String redirect = p.getOrDefault("redirect_uri", "");
    if (!p.getOrDefault("response_type", "code").equalsIgnoreCase("code")) {
      json(x, 400, "unsupported_response_type", "Invalid response_type: " + p.get("response_type"));
      return;
    }
    String code = "4/stub-" + random(), scope = p.getOrDefault("scope", "https://www.googleapis.com/auth/dfp");
    codes.put(code, new String[] {p.getOrDefault("code_challenge", ""), redirect, scope});
    String q = "code=" + enc(code) + (p.containsKey("state") ? "&state=" + enc(p.get("state")) : "") + "&scope=" + enc(scope);
    if (redirect.matches("(?i)https?://.*")) x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + q);
    reply(x, redirect.matches("(?i)https?://.*") ? 302 : 200, "text/plain; charset=utf-8", q);
  }

  static void token(HttpExchange x) throws IOException {
    Map<String, String> p = params(x.getRequestURI().getRawQuery());
    p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    String grant = p.getOrDefault("grant_type", ""), refresh = p.get("refresh_token"), scope;
    if (grant.equals("authorization_code")) {
      String[] c = codes.get(p.getOrDefault("code", ""));
      if (c == null) { json(x, 400, "invalid_grant", "Malformed auth code."); return; }
      if (p.containsKey("redirect_uri") && !c[1].isEmpty() && !c[1].equals(p.get("redirect_uri"))) {
        json(x, 400, "redirect_uri_mismatch", "Bad Request");
        return;
      }
      String v = p.get("code_verifier");
      // A verifier is always demanded and hashed with S256, even when the authorization request
      // sent no code_challenge or asked for the plain method. With no challenge the stored value
      // is empty, so every exchange then fails. Google accepts plain and needs no verifier when no
      // challenge was sent.
      if (v == null || !c[0].equals(s256(v))) {
        json(x, 400, "invalid_grant", v == null ? "Missing code verifier." : "Invalid code verifier.");
        return;
      }
      codes.remove(p.get("code"));
      refresh = "1//stub-" + random();
      refreshTokens.put(refresh, scope = c[2]);
    } else if (grant.equals("refresh_token")) {
      if (refresh == null) { json(x, 400, "invalid_request", "Missing required parameter: refresh_token"); return; }
      if ((scope = refreshTokens.get(refresh)) == null) { json(x, 400, "invalid_grant", "Token has been expired or revoked."); return; }
      refresh = null;
    } else {
      json(x, 400, "unsupported_grant_type", "Invalid grant_type: " + grant);
      return;
    }
    String access = "ya29.stub-" + random();
    tokens.add(access);
    reply(x, 200, "application/json; charset=utf-8", "{\"access_token\":\"" + access + "\",\"expires_in\":3599,"
        + (refresh == null ? "" : "\"refresh_token\":\"" + refresh + "\",") + "\"scope\":\"" + scope + "\",\"token_type\":\"Bearer\"}");
  }

  static void json(HttpExchange x, int code, String error, String description) throws IOException {
    reply(x, code, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}");
  }

  static Map<String, String> params(String query) {
    Map<String, String> r = new HashMap<>();
    if (query != null) for (String kv : query.split("&")) {
      int eq = kv.indexOf('=');
      if (!kv.isEmpty()) r.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
    }
    return r;
  }

  static String s256(String verifier) {
    try {
      byte[] h = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String random() {
    byte[] b = new byte[24];
    random.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
