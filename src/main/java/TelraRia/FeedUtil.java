package TelraRia;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the feed fetchers.
 */
final class FeedUtil {
  private FeedUtil() {
  }

  /** The values as a form (application/x-www-form-urlencoded), each value of a key as one pair. */
  static String serialize(SettingsMap data) {
    StringBuilder sb = new StringBuilder();
    for (String key : data.getKeys()) {
      for (int j = 0; j < data.getValueCount(key); j++) {
        String value = data.getValue(key, j);
        // Keys and values are UTF-8 form-encoded; a null value is sent as empty, as in "a=".
        sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
      }
    }
    return sb.toString();
  }

  /** The number, 0 for text that is none. */
  static int parseInt(String s) {
    try {
      // Any failure, null or overflow included, gives 0.
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** The key of a feed URL: scheme and host in lower case, no trailing slash. */
  static String normalizeUrl(String url) {
    String u = url.trim();
    while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
    try {
      URI uri = new URI(u);
      // Without a scheme or an authority, the trimmed text is the key as it is.
      if (uri.getScheme() == null || uri.getRawAuthority() == null) return u;
      // 3 is the length of "://"; path and query keep their case.
      String rest = u.substring(uri.getScheme().length() + 3 + uri.getRawAuthority().length());
      return uri.getScheme().toLowerCase() + "://" + uri.getRawAuthority().toLowerCase() + rest;
    } catch (Exception e) {
      return u;
    }
  }
}
