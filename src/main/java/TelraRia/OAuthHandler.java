package TelraRia;

import com.sun.net.httpserver.HttpServer;
import java.awt.Desktop;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Op doubleclickfpadoOAuth, the OAuth procedures, run with an OAuthConnection. Operation
 * googleauthGetOAuthAuthorizationURL (GetOAuthAuthorizationURL) gives URL and PKCEVerifier for Scope,
 * CallbackURL, Prompt, AccessType and State. Operation googleauthGetOAuthAccessToken gives
 * OAuthAccessToken, OAuthRefreshToken and ExpiresIn: with grant_type CODE (GetOAuthAccessToken) for
 * the code the sign-in handed out (Verifier), the PKCEVerifier and the CallbackURL of the
 * authorization URL (AuthMode APP without a Verifier: the code is received at the CallbackURL); with grant_type REFRESH (RefreshOAuthAccessToken) for OAuthRefreshToken.
 * OAuthClientId and OAuthClientSecret come from the connection or the inputs.
 */
public class OAuthHandler implements RequestHandler {

  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    SettingsMap in = ctx.getSettingsMap();
    // A new connection object is made for every call.
    OAuthConnection oauth = new OAuthConnection(ctx, ctx.getParam("connection"));
    set(oauth, "OAuthClientId", in.get("OAuthClientId"));
    set(oauth, "OAuthClientSecret", in.get("OAuthClientSecret"));
    set(oauth, "OAuthCallbackURL", in.get("CallbackURL"));
    String operation = in.get("Operation");
    // Operation names match without regard to case.
    if ("googleauthGetOAuthAuthorizationURL".equalsIgnoreCase(operation)) {
      setUrlInputs(oauth, in);
      ctx.setValue("URL", oauth.getProperty(new ConfigProperty("OAuthAuthorizationURL")));
      // Read after the URL, which creates a verifier when none was set, so this verifier matches
      // the challenge in the URL.
      ctx.setValue("PKCEVerifier", oauth.getProperty(new ConfigProperty("OAuthPKCEVerifier")));
    } else if ("googleauthGetOAuthAccessToken".equalsIgnoreCase(operation)) {
      if ("REFRESH".equalsIgnoreCase(in.get("grant_type"))) {
        set(oauth, "OAuthRefreshToken", in.get("OAuthRefreshToken"));
      } else if (StringUtil.isEmpty(in.get("Verifier")) && "APP".equalsIgnoreCase(in.get("AuthMode"))) {
        set(oauth, "OAuthVerifier", receiveCode(ctx, oauth, in));
      } else {
        // For grant_type CODE, the code is required; PKCEVerifier must be the one returned with
        // the authorization URL.
        if (StringUtil.isEmpty(in.get("Verifier"))) {
          throw ApiExceptions.createValidation("The Verifier (the code the sign-in handed out) is required.");
        }
        set(oauth, "OAuthVerifier", in.get("Verifier"));
        set(oauth, "OAuthPKCEVerifier", in.get("PKCEVerifier"));
      }
      ctx.setValue("OAuthAccessToken", oauth.getProperty(new ConfigProperty("OAuthAccessToken")));
      ctx.setValue("OAuthRefreshToken", oauth.getProperty(new ConfigProperty("OAuthRefreshToken")));
      ctx.setValue("ExpiresIn", oauth.getProperty(new ConfigProperty("OAuthExpiresIn")));
    } else {
      throw ApiExceptions.unsupported("The OAuth operation {0} is not supported.", operation);
    }
    ctx.commitRow();
  }

  @Override
  public String getDescription() {
    return "OAuth authorization URL, access token and refresh.";
  }

  private static void setUrlInputs(OAuthConnection oauth, SettingsMap in) throws ConfigException {
    set(oauth, "OAuthResponseType", in.get("response_type"));
    set(oauth, "OAuthScope", in.get("Scope"));
    set(oauth, "OAuthPrompt", in.get("Prompt"));
    set(oauth, "OAuthAccessType", in.get("AccessType"));
    set(oauth, "OAuthState", in.get("State"));
  }

  /**
   * AuthMode APP: the code comes back to this machine. A listener at the CallbackURL (by default
   * http://localhost:33333) waits up to Timeout seconds for the browser the sign-in sends there; the
   * authorization URL is opened in the desktop browser, and logged for the user to open.
   */
  private static String receiveCode(RequestContext ctx, OAuthConnection oauth, SettingsMap in) throws ApiException {
    URI callback = URI.create(StringUtil.ifEmpty(in.get("CallbackURL"), "http://localhost:33333"));
    set(oauth, "OAuthCallbackURL", callback.toString());
    // Set before the URL is read, so the URL carries these inputs.
    setUrlInputs(oauth, in);
    String url = oauth.getProperty(new ConfigProperty("OAuthAuthorizationURL"));
    CompletableFuture<String> code = new CompletableFuture<String>();
    HttpServer server;
    try {
      // A URL without a port has port -1, which becomes 80. Backlog 0 takes the system default.
      server = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort() < 0 ? 80 : callback.getPort()), 0);
    } catch (IOException e) {
      throw ApiExceptions.create("The callback {0} cannot be listened at: {1}", callback, e.getMessage());
    }
    // An empty path listens at "/".
    server.createContext(StringUtil.ifEmpty(callback.getPath(), "/"), exchange -> {
      Map<String, String> query = new HashMap<String, String>();
      // A request without a query gives no parameters and so ends in the error page. Keys are
      // compared undecoded; values are decoded.
      for (String kv : StringUtil.valueOrDefault(exchange.getRequestURI().getRawQuery(), "").split("&")) {
        int eq = kv.indexOf('=');
        // Parts with no name before '=' are skipped.
        if (eq > 0) query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
      }
      byte[] page = ByteUtil.toBytes(query.containsKey("code") ? "Signed in; this window can be closed." : "Sign-in failed: " + query.get("error"));
      exchange.sendResponseHeaders(query.containsKey("code") ? 200 : 400, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
      // The page is written and closed before the waiting thread resumes, because that thread then
      // stops the server.
      if (query.containsKey("code")) code.complete(query.get("code"));
      else code.completeExceptionally(new ApiException("oauth", "Sign-in failed: " + query.get("error")));
    });
    server.start();
    try {
      ConnectionConfig conn = (ConnectionConfig) ctx.getParam("connection");
      // Logged so the user can open the URL when no desktop browser can.
      if (conn != null) conn.getLogger().log(1, LogCategory.AUTH, "Sign in at {0}", url);
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
      }
      // Timeout is in seconds and defaults to 60, also when no connection is present.
      return code.get(conn == null ? 60 : conn.getInt("Timeout", 60), TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      // Unwraps the exception the callback completed with.
      throw ApiExceptions.wrap((Exception) e.getCause());
    } catch (TimeoutException e) {
      throw ApiExceptions.timeout("No sign-in reached " + callback + " in time.");
    } catch (IOException | InterruptedException e) {
      throw ApiExceptions.wrap(e);
    } finally {
      // Stops at once on every path, so the port is freed.
      server.stop(0);
    }
  }

  private static void set(OAuthConnection oauth, String name, String value) throws ConfigException {
    // Empty inputs are skipped, so values from the connection stay as they are.
    if (!StringUtil.isEmpty(value)) oauth.getProperty(new ConfigProperty(name, value));
  }
}
