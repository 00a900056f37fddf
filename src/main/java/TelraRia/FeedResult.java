package TelraRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feed a server answered to a request, loaded whole or line by line, and the error the feed
 * reports in its rsb:ecode and rsb:emessage elements (as RssResponseWriter writes them).
 */
class FeedResult {
  /**
   * Non-greedy with DOTALL: the first element's text is taken, even across lines.
   */
  private static final Pattern CODE = Pattern.compile("<rsb:ecode>(.*?)</rsb:ecode>", Pattern.DOTALL);
  private static final Pattern MESSAGE = Pattern.compile("<rsb:emessage>(.*?)</rsb:emessage>", Pattern.DOTALL);
  private final StringBuilder text = new StringBuilder();

  /** @param request the request the feed answers */
  FeedResult(FeedRequest request) {
  }

  void load(String feed) {
    // Each load adds one line, so loading line by line gives the same joined text.
    text.append(feed).append('\n');
  }

  void load(byte[] feed) {
    load(ByteUtil.toText(feed));
  }

  /** The error code the feed reports, null when it reports none. */
  String getErrorCode() {
    return find(CODE);
  }

  String getErrorMessage() {
    return find(MESSAGE);
  }

  private String find(Pattern p) {
    Matcher m = p.matcher(text);
    if (!m.find()) return null;
    // &amp; is decoded last, so "&amp;lt;" becomes "&lt;", not "<".
    return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }
}
