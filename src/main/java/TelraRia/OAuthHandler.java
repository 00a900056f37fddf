package TelraRia;

/**
 * Op doubleclickfpadoOAuth, the OAuth procedures, run with an OAuthConnection. Operation
 * googleauthGetOAuthAuthorizationURL (GetOAuthAuthorizationURL) gives URL and PKCEVerifier for Scope,
 * CallbackURL, Prompt, AccessType and State. Operation googleauthGetOAuthAccessToken gives
 * OAuthAccessToken, OAuthRefreshToken and ExpiresIn: with grant_type CODE (GetOAuthAccessToken) for
 * the code the sign-in handed out (Verifier), the PKCEVerifier and the CallbackURL of the
 * authorization URL; with grant_type REFRESH (RefreshOAuthAccessToken) for OAuthRefreshToken.
 * OAuthClientId and OAuthClientSecret come from the connection or the inputs.
 */
public class OAuthHandler implements RequestHandler {

  @Override
  public void execute(RequestContext ctx) throws ScalarFunctionException {
    SettingsMap in = ctx.getSettingsMap();
    OAuthConnection oauth = new OAuthConnection(ctx, ctx.getParam("connection"));
    set(oauth, "OAuthClientId", in.get("OAuthClientId"));
    set(oauth, "OAuthClientSecret", in.get("OAuthClientSecret"));
    set(oauth, "OAuthCallbackURL", in.get("CallbackURL"));
    String operation = in.get("Operation");
    if ("googleauthGetOAuthAuthorizationURL".equalsIgnoreCase(operation)) {
      set(oauth, "OAuthResponseType", in.get("response_type"));
      set(oauth, "OAuthScope", in.get("Scope"));
      set(oauth, "OAuthPrompt", in.get("Prompt"));
      set(oauth, "OAuthAccessType", in.get("AccessType"));
      set(oauth, "OAuthState", in.get("State"));
      ctx.setValue("URL", oauth.getProperty(new ConfigProperty("OAuthAuthorizationURL")));
      ctx.setValue("PKCEVerifier", oauth.getProperty(new ConfigProperty("OAuthPKCEVerifier")));
    } else if ("googleauthGetOAuthAccessToken".equalsIgnoreCase(operation)) {
      if ("REFRESH".equalsIgnoreCase(in.get("grant_type"))) {
        set(oauth, "OAuthRefreshToken", in.get("OAuthRefreshToken"));
      } else {
        if (StringUtil.isNullOrEmpty(in.get("Verifier"))) {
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

  private static void set(OAuthConnection oauth, String name, String value) throws ConfigException {
    if (!StringUtil.isNullOrEmpty(value)) oauth.getProperty(new ConfigProperty(name, value));
  }
}
