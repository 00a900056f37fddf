package TelraRia;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for a feed: the settings of each feed (by normalized URL, "" for any other feed), the
 * settings of the connection (its proxy), and the data posted with a method other than GET.
 */
public class FeedRequest {
  /**
   * Keys are normalized URLs (see FeedUtil.normalizeUrl); the "" key holds the settings for any
   * other feed.
   */
  public Map<String, FeedSettings> feedSettings = new HashMap<String, FeedSettings>();
  public ConnectionSettings connection;
  public SettingsMap postData = new SettingsMap();

  public SettingsMap getPostData() {
    return postData;
  }
}
