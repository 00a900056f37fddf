package TelraRia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * HttpFeedConnection is an implementation of FeedConnection which makes calls
 * to a remote server to get a feed.
 */
public class HttpFeedConnection implements FeedProvider {
  /**
   * The suffix to append to the original URL when making a request.
   */
  private String suffix = "";

  /**
   * The response parser.
   */
  private FeedResult responseParser = null;

  /**
   * The original connection url.
   */
  private String originalUrl = "";

  /**
   * The connection object.
   */
  private URLConnection connection = null;

  /**
   * Constructor.
   */
  public HttpFeedConnection(String originalUrl) {
    super();
    this.originalUrl = originalUrl;
  }

  /**
   * Writes the post body into the request.
   */
  private void writePostBody(SettingsMap request) throws Exception {
    connection.setDoOutput(true);
    //Send the request data
    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
    wr.write((FeedUtil.serialize(request)));
    wr.close();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fetchFeed(FeedRequest requestObject,boolean requiresCredentials) throws ApiException {

    // The suffix starts empty, so unless it is set the request goes to the original URL unchanged.
    String connectionUrl = originalUrl + suffix;

    try {
      // establish connection
      URL url = new URL(connectionUrl);

      // Settings are looked up by a key derived from the full URL; with no entry or no method the
      // request stays a plain read.
      FeedSettings feed = requestObject.feedSettings.get(FeedUtil.normalizeUrl(connectionUrl));
      connection = url.openConnection();
      responseParser = new FeedResult(requestObject);
      SettingsMap requestData = requestObject.getPostData();
      // Only POST and PUT write a body; any other method is neither set nor sent, so the
      // connection keeps its default.
      if (feed != null && feed.method != null) {
        // for a post use a different method
        if ("POST".equals(feed.method) || "PUT".equals(feed.method)) {
          ((HttpURLConnection)connection).setRequestMethod(feed.method);
          // The body must be written before getInputStream(), which sends the request.
          writePostBody(requestData);
        }
      }

      // The response is always decoded as UTF-8, whatever the server declares.
      BufferedReader rd = new BufferedReader(new InputStreamReader(connection
          .getInputStream(), "UTF-8"));

      String line = "";
      while ((line = rd.readLine()) != null) {
        responseParser.load(line);
      }

      // An error reported inside the feed body becomes an exception even when the HTTP call
      // succeeded.
      if (responseParser.getErrorCode() != null) {
        throw new ApiException(responseParser.getErrorCode(),
            responseParser.getErrorMessage());
      }
    } catch (ClientException connEx) {
      // Feed failures are rewrapped with the URL in the message and a fixed code.
      throw new ApiException("rsb:remote_feed_call",
          "Failed to get the feed '" + connectionUrl +
          "' because of the following error. " + connEx.getMessage());
    } catch (ApiException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ApiException("rsb:remote_feed_call",
          "Failed to get the feed '" + connectionUrl +
          "' because of the following error. " + ex.getMessage());
    }
  }
}
