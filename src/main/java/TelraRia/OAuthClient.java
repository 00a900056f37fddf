package TelraRia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OAuth 2.0 client of a service connection (the authorization code flow with PKCE S256). Its
 * properties (OAuthClientId, OAuthClientSecret, OAuthCallbackURL, OAuthScope, OAuthPrompt,
 * OAuthAccessType, OAuthState, OAuthResponseType, OAuthVerifier (the code the authorization
 * endpoint handed out), OAuthPKCEVerifier, OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn)
 * are set and read with configure. Reading OAuthAuthorizationURL gives the URL the user signs in
 * at; reading OAuthAccessToken exchanges the code (with the PKCE verifier) or, when there is no
 * access token or it has expired, the refresh token at the token endpoint. The token requests go
 * through the connection that owns the client, so through the driver's HTTP client.
 */
public class OAuthClient {
  /**
   * Setting OAuthAuthorizationURL only stores a value. Reading it always builds a new URL.
   */
  private static final String[] NAMES = {"OAuthClientId", "OAuthClientSecret", "OAuthCallbackURL", "OAuthScope",
      "OAuthPrompt", "OAuthAccessType", "OAuthState", "OAuthResponseType", "OAuthVerifier", "OAuthPKCEVerifier",
      "OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthAuthorizationURL"};
  /**
   * Matches "key": "text" or "key": token, where a token is a number, true, false or null. Group 3
   * is the text between the quotes; group 2 is the whole value and is used for tokens. For
   * example, "expires_in": 3600 gives "3600".
   */
  private static final Pattern JSON_MEMBER =
      Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-+.\\w]+)");
  /** PKCE verifiers are drawn from one ISAAC generator, seeded once from the system's secure random. */
  private static IsaacRandom random;

  private final OAuthSettings settings;
  private final ServiceConnection<?, ?, ?> owner;
  /**
   * Keys ignore case, so "oauthscope" and "OAuthScope" reach the same value.
   */
  private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private String authUrl;
  private String tokenUrl;
  /**
   * Epoch milliseconds. 0 means the expiry is unknown, and the token is then never treated as
   * expired.
   */
  private long expiresAt;
  private boolean refreshRequired;
  /**
   * True only while the client's own token request is sent, so isEnabled reports false during it.
   */
  private boolean sending;
  private int logLevel = 1;

  /**
   * @param settings the flow settings, or null for new ones (flow 0 until setFlow)
   * @param serverInfo the connection settings the owner sends with
   * @param owner the connection whose requests the client authorizes and sends its own through
   */
  public OAuthClient(OAuthSettings settings, Object serverInfo, ServiceConnection<?, ?, ?> owner) {
    this.settings = settings == null ? new OAuthSettings() : settings;
    this.owner = owner;
    if (serverInfo instanceof ConnectionConfig) {
      ConnectionConfig conn = (ConnectionConfig) serverInfo;
      // Only the client id and secret are taken from the connection settings.
      for (String n : new String[] {"OAuthClientId", "OAuthClientSecret"}) {
        if (conn.get(n) != null) values.put(n, conn.get(n));
      }
    }
  }

  public void setEndpoints(String authUrl, String tokenUrl, String scope) {
    this.authUrl = authUrl;
    this.tokenUrl = tokenUrl;
    // A null scope reads back as empty and is left out of the URL.
    values.put("OAuthScope", scope);
  }

  public OAuthSettings getSettings() {
    return settings;
  }

  public boolean handles(ConfigProperty prop) {
    for (String n : NAMES) {
      if (prop.isNamed(n)) return true;
    }
    return false;
  }

  /** Sets the property (returns "") or reads it; LogLevel is taken too. */
  public String configure(ConfigProperty prop) throws ConfigException {
    if (prop.isNamed("LogLevel")) {
      if (!prop.isGet()) logLevel = StringUtil.toInt(prop.getValue(), 1);
      return String.valueOf(logLevel);
    }
    if (!handles(prop)) throw new ConfigException(202, "Unknown config property name \"" + prop.getName() + "\".");
    if (!prop.isGet()) {
      // A null value is stored as empty, which every reader here treats as unset.
      values.put(prop.getName(), prop.getValue() == null ? "" : prop.getValue());
      // A token set by hand has no known expiry, so it is not refreshed on time. It is only
      // refreshed once it is empty.
      if (prop.isNamed("OAuthAccessToken")) expiresAt = 0;
      return "";
    }
    if (prop.isNamed("OAuthAuthorizationURL")) return authorizationUrl();
    if (prop.isNamed("OAuthAccessToken")) return accessToken();
    if (prop.isNamed("OAuthExpiresIn") && expiresAt > 0) {
      // Seconds left, never below 0. For example, 90,500 ms left reads as 90.
      return String.valueOf(Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
    }
    return value(prop.getName());
  }

  /** OAuth authorizes the owner's requests: a flow is set and an access token is known. */
  public boolean isEnabled() {
    return settings.getFlow() != OAuthSettings.FLOW_NONE && !sending && !value("OAuthAccessToken").isEmpty();
  }

  /** A new access token was obtained since the owner last took the authorization. */
  public boolean isRefreshRequired() {
    return refreshRequired;
  }

  public void setRefreshRequired(boolean refreshRequired) {
    this.refreshRequired = refreshRequired;
  }

  /** The Authorization value of the owner's requests; an expired token is refreshed first. */
  public String getAuthorization() {
    // Refreshes only when the expiry is known and a refresh token exists. If the refresh fails,
    // the error is logged and the old token is still sent.
    if (expiresAt > 0 && System.currentTimeMillis() >= expiresAt && !value("OAuthRefreshToken").isEmpty()) {
      try {
        refresh();
      } catch (ConfigException e) {
        owner.log(1, "The OAuth access token could not be refreshed: {0}", e.getMessage());
      }
    }
    return "Bearer " + value("OAuthAccessToken");
  }

  private String value(String name) {
    String v = values.get(name);
    return v == null ? "" : v;
  }

  private void checkFlow() throws ConfigException {
    // Only flow 1 can build the URL or obtain tokens.
    if (settings.getFlow() != OAuthSettings.FLOW_CODE_PKCE) {
      throw new ConfigException(500, "No OAuth flow is set for this connection.");
    }
  }

  /** The URL the user signs in at; a PKCE verifier is made when none is set. */
  private String authorizationUrl() throws ConfigException {
    checkFlow();
    // The verifier is kept, so later reads of the URL and the code exchange all use the same one.
    if (value("OAuthPKCEVerifier").isEmpty()) values.put("OAuthPKCEVerifier", newVerifier());
    // authUrl must already be set by setEndpoints. A URL that already has a query gets '&' instead
    // of '?'.
    StringBuilder url = new StringBuilder(authUrl).append(authUrl.contains("?") ? '&' : '?');
    // response_type defaults to "code" and is always lowercased. param leaves out every other
    // empty setting.
    url.append("response_type=").append(encode(StringUtil.ifEmpty(value("OAuthResponseType"), "code").toLowerCase()));
    param(url, "client_id", value("OAuthClientId"));
    param(url, "redirect_uri", value("OAuthCallbackURL"));
    param(url, "scope", value("OAuthScope"));
    param(url, "access_type", value("OAuthAccessType").toLowerCase());
    param(url, "prompt", value("OAuthPrompt").toLowerCase());
    param(url, "state", value("OAuthState"));
    param(url, "code_challenge", challenge(value("OAuthPKCEVerifier")));
    param(url, "code_challenge_method", "S256");
    return url.toString();
  }

  /**
   * The access token: a code (OAuthVerifier) is exchanged, with the PKCE verifier; without a code,
   * a missing or expired token is refreshed with the refresh token, which must then be known.
   */
  private String accessToken() throws ConfigException {
    checkFlow();
    String code = value("OAuthVerifier");
    if (!code.isEmpty()) {
      StringBuilder form = new StringBuilder("grant_type=authorization_code");
      param(form, "code", code);
      param(form, "client_id", value("OAuthClientId"));
      param(form, "client_secret", value("OAuthClientSecret"));
      param(form, "redirect_uri", value("OAuthCallbackURL"));
      param(form, "code_verifier", value("OAuthPKCEVerifier"));
      // The code is dropped before the request. A failed exchange therefore does not send the same
      // code again.
      values.remove("OAuthVerifier");
      tokenRequest(form.toString());
    } else if (value("OAuthAccessToken").isEmpty() || expiresAt > 0 && System.currentTimeMillis() >= expiresAt) {
      refresh();
    }
    return value("OAuthAccessToken");
  }

  private void refresh() throws ConfigException {
    if (value("OAuthRefreshToken").isEmpty()) {
      throw new ConfigException(400, "No OAuth refresh token is set: the access token cannot be refreshed.");
    }
    StringBuilder form = new StringBuilder("grant_type=refresh_token");
    param(form, "refresh_token", value("OAuthRefreshToken"));
    param(form, "client_id", value("OAuthClientId"));
    param(form, "client_secret", value("OAuthClientSecret"));
    tokenRequest(form.toString());
  }

  /** Posts the form to the token endpoint and keeps the tokens it answers; an OAuth error is thrown. */
  private void tokenRequest(String form) throws ConfigException {
    byte[] body = ByteUtil.toBytes(form);
    Vector errors = owner.getPendingErrors();
    // The owner queues each answer instead of returning it. Comparing the error count before and
    // after the send tells which queue received this one.
    Vector responses = owner.getPendingResponses();
    int before = errors.size();
    sending = true;
    try {
      owner.writeData(tokenUrl, body.length, body, 1, false);
    } finally {
      // Reset in finally, so a failed send does not leave isEnabled false for good.
      sending = false;
    }
    ServiceResult r = (ServiceResult) (errors.size() > before ? errors.remove(errors.size() - 1)
        : responses.remove(responses.size() - 1));
    if (r.getError() != null) throw new ConfigException(0, r.getError().getMessage());
    Map<String, String> json = parseJson(r.getText());
    // An answer without access_token is an error even when its status is 2xx.
    if (r.getStatus() >= 400 || json.containsKey("error") || !json.containsKey("access_token")) {
      String error = json.containsKey("error") ? json.get("error") : "HTTP " + r.getStatus();
      throw new ConfigException(r.getStatus(), "OAuth error " + error + ": "
          + StringUtil.valueOrDefault(json.get("error_description"), r.getText()));
    }
    values.put("OAuthAccessToken", json.get("access_token"));
    // When the answer has no refresh_token, the one already known is kept.
    if (json.containsKey("refresh_token")) values.put("OAuthRefreshToken", json.get("refresh_token"));
    values.put("OAuthExpiresIn", StringUtil.valueOrDefault(json.get("expires_in"), ""));
    int seconds = StringUtil.toInt(json.get("expires_in"), 0);
    // Computed in long milliseconds. For example, expires_in 3600 gives now + 3,600,000. A value
    // read as 0 or less leaves the expiry unknown.
    expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    // Tells the owner to take the new Authorization value.
    refreshRequired = true;
    if (logLevel >= 2) owner.log(2, "OAuth access token obtained from {0}.", tokenUrl);
  }

  /** The members of a flat JSON object, as text. */
  static Map<String, String> parseJson(String text) {
    // Unlike values, these keys are case sensitive.
    Map<String, String> members = new TreeMap<String, String>();
    Matcher matcher = JSON_MEMBER.matcher(text == null ? "" : text);
    while (matcher.find()) {
      // Members of nested objects match too and share this map. A later duplicate key overwrites
      // an earlier one.
      members.put(unescape(matcher.group(1)), matcher.group(3) != null ? unescape(matcher.group(3)) : matcher.group(2));
    }
    return members;
  }

  private static String unescape(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A lone trailing backslash is kept as is.
      if (c != '\\' || i + 1 == s.length()) {
        b.append(c);
        continue;
      }
      char e = s.charAt(++i);
      if (e == 'u' && i + 4 < s.length()) {
        b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
      }
    }
    return b.toString();
  }

  private static void param(StringBuilder b, String name, String value) {
    // Null and empty values are left out of the form or URL.
    if (value != null && !value.isEmpty()) b.append('&').append(name).append('=').append(encode(value));
  }

  private static String encode(String s) {
    // Form encoding, so a space becomes '+'. For example, scope "a b" is sent as "a+b".
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** A PKCE verifier: 64 characters of base64url text from 48 random bytes. */
  private static synchronized String newVerifier() {
    if (random == null) {
      SecureRandom seedSource = new SecureRandom();
      int[] seed = new int[256];
      for (int i = 0; i < seed.length; i++) seed[i] = seedSource.nextInt();
      random = new IsaacRandom();
      random.setSeed(seed);
    }
    byte[] b = new byte[48];
    // 12 ints fill the 48 bytes, each int written lowest byte first.
    for (int i = 0; i < b.length; i += 4) {
      int v = random.next();
      for (int k = 0; k < 4; k++) b[i + k] = (byte) (v >>> (8 * k));
    }
    // 48 bytes is a multiple of 3, so base64 needs no padding: 48 / 3 * 4 = 64 characters.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  /** The S256 code challenge of a verifier. */
  private static String challenge(String verifier) throws ConfigException {
    try {
      // The verifier is base64url text, so ASCII encodes it exactly.
      byte[] h = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
    } catch (NoSuchAlgorithmException e) {
      throw new ConfigException(500, "SHA-256 is not available: " + e.getMessage());
    }
  }
}
