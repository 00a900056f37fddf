/*
 * Receives a callback for each event while an HTTP client sends a request and reads its response.
 * The boolean arrays passed to onCheck and onDocument are mutable, so a listener can write its
 * decision back into them.
 */
package TelraRia;

/**
 * Told what happens while an HTTP client (FeedClient) sends a request and reads the response.
 */
public interface ClientListener {
  void onMessage(int level, String message);

  void onHeader(String name, int type, String value);

  void onCheck(String name, boolean[] accept);

  void onError(int code, String description, String section);

  void onData(int kind, long offset, int size, byte[] data);

  void onStage(int stage);

  void onProgress(int chunk);

  void onCookie(String name, String value);

  void onCredentials(String host, String realm, String scheme, String user, String password, boolean proxy);

  void onRedirect(String location);

  void onResponseCode(String host, int code, String desc);

  void onStatusLine(int responseCode, String statusLine);

  void onCode(int code, String section);

  void onDocument(byte[] buffer, String host, String type, String userAgent, boolean[] done);
}
