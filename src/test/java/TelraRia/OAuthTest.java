/*
 * Runs the OAuth procedures against the AdManagerStub server. The web flow runs in its order:
 * authorization URL, then access token from the code and PKCE verifier, then refresh, followed by
 * a connection that uses the resulting token. Other tests cover the APP mode, where the driver
 * itself listens on the callback, and the refusals for a wrong verifier or a missing or unknown
 * refresh token. A last test checks the ISAAC generator.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OAuthTest {
  /**
   * With no OAuthAccessToken, these connections open without a token and get one through the
   * procedures.
   */
  static final String URL = "jdbc:googleadsmanager:NetworkCode=123456;Version=v202411";
  static final String CALLBACK = "http://localhost:33333";

  @BeforeAll
  static void standIn() throws Exception {
    // Runs once, before the tests of this class, because of @BeforeAll.
    stubs.AdManagerStub.start();
  }

  /** Opens the authorization URL as a browser would: the redirect to the callback. */
  static String redirect(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Redirects are not followed, so the 302 and its Location (the callback carrying the code) can
    // be read.
    c.setInstanceFollowRedirects(false);
    assertEquals(302, c.getResponseCode());
    return c.getHeaderField("Location");
  }

  /** The code the sign-in hands to the callback. */
  static String signIn(String url) throws Exception {
    String location = redirect(url);
    assertTrue(location.startsWith(CALLBACK + "?code="), location);
    // The regex keeps the value of the code parameter wherever it sits in the query, and that
    // value is then URL-decoded.
    return java.net.URLDecoder.decode(location.replaceAll(".*[?&]code=([^&]*).*", "$1"), "UTF-8");
  }

  static ResultSet exec(Connection c, String sql, String... params) throws SQLException {
    PreparedStatement p = c.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) p.setString(i + 1, params[i]);
    // The statement is left open and the result is returned on its first row; a query that gives
    // no row fails the assertion here.
    ResultSet r = p.executeQuery();
    assertTrue(r.next());
    return r;
  }

  @Test
  void proceduresInOrderThenASelectWithTheNewToken() throws Exception {
    String token;
    try (Connection c = DriverManager.getConnection(URL)) {
      ResultSet r = exec(c, "EXEC GetOAuthAuthorizationURL CallbackURL='" + CALLBACK + "'");
      String url = r.getString("URL"), verifier = r.getString("PKCEVerifier");
      assertTrue(url.startsWith("https://accounts.google.com/o/oauth2/auth?response_type=code&"), url);
      assertTrue(url.contains("&code_challenge_method=S256") && url.contains("scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fdfp"), url);
      // A verifier must be 43 to 128 characters drawn from letters, digits, - and _.
      assertTrue(verifier.matches("[A-Za-z0-9_-]{43,128}"), verifier);
      // Three parameters are bound in order: the code from sign-in, the verifier from the first
      // call, and the same callback URL.
      r = exec(c, "EXEC GetOAuthAccessToken AuthMode='WEB', Verifier=?, PKCEVerifier=?, CallbackURL=?", signIn(url), verifier, CALLBACK);
      String refresh = r.getString("OAuthRefreshToken");
      assertFalse(r.getString("OAuthAccessToken").isEmpty());
      assertTrue(Integer.parseInt(r.getString("ExpiresIn")) > 0);
      r = exec(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken=?", refresh);
      token = r.getString("OAuthAccessToken");
      assertFalse(token.isEmpty());
      // The refresh gives a new access token and returns the same refresh token.
      assertEquals(refresh, r.getString("OAuthRefreshToken"));
    }
    // Appended as one more Name=Value pair, the token authorizes the SELECT on a fresh connection.
    try (Connection c = DriverManager.getConnection(URL + ";OAuthAccessToken=" + token);
        ResultSet r = c.createStatement().executeQuery("SELECT Id, Name FROM Companies")) {
      assertTrue(r.next());
      assertNotNull(r.getString("Name"));
    }
  }

  /** AuthMode APP: the driver logs the URL to sign in at and receives the code at its callback. */
  @Test
  void appModeReceivesTheCodeAtTheCallback() throws Exception {
    Logger log = Logger.getLogger("cdata.jdbc.googleadsmanager");
    Handler browser = new Handler() {
      @Override
      public void publish(LogRecord r) {
        Matcher m = Pattern.compile("https://accounts\\S+").matcher(r.getMessage());
        // The fetch runs on its own thread because publish is called while GetOAuthAccessToken
        // waits for the code. redirect follows the sign-in to the callback URL, and opening that
        // URL delivers the code there.
        if (m.find()) new Thread(() -> {
          try {
            ((HttpURLConnection) new URL(redirect(m.group())).openConnection()).getResponseCode();
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }).start();
      }
      @Override public void flush() {}
      @Override public void close() {}
    };
    log.addHandler(browser);
    int port;
    // A free port is found by binding port 0 and closing the socket; the driver then listens for
    // the callback on that port.
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      port = s.getLocalPort();
    }
    try (Connection c = DriverManager.getConnection(URL)) {
      ResultSet r = exec(c, "EXEC GetOAuthAccessToken AuthMode='APP', CallbackURL=?", "http://localhost:" + port);
      assertTrue(r.getString("OAuthAccessToken").startsWith("ya29."));
    } finally {
      // The handler is removed in finally, so log records from later tests start no threads.
      log.removeHandler(browser);
    }
  }

  @Test
  void aWrongPkceVerifierOrNoRefreshTokenIsRefused() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      String url = exec(c, "EXEC GetOAuthAuthorizationURL CallbackURL='" + CALLBACK + "'").getString("URL");
      SQLException e = assertThrows(SQLException.class, () -> exec(c,
          "EXEC GetOAuthAccessToken Verifier=?, PKCEVerifier='not-the-verifier', CallbackURL=?", signIn(url), CALLBACK));
      assertTrue(e.getMessage().contains("invalid_grant: Invalid code verifier"), e.getMessage());
      // Without OAuthRefreshToken, the refresh procedure fails as well.
      assertThrows(SQLException.class, () -> exec(c, "EXEC RefreshOAuthAccessToken"));
      e = assertThrows(SQLException.class, () -> exec(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='1//unknown'"));
      assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
    }
  }

  /** The PKCE verifiers come from ISAAC: with a zero seed, word 0 of the second block is the reference one. */
  @Test
  void isaacGivesTheReferenceSequence() {
    IsaacRandom r = new IsaacRandom();
    r.setSeed(new int[256]);
    for (int i = 0; i < 511; i++) r.next();
    assertEquals(0xf650e4c8, r.next());
  }
}
