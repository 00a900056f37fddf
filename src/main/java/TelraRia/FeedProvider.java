package TelraRia;

/**
 * Gets a feed from a remote server for a request.
 */
public interface FeedProvider {
  /**
   * Returns nothing; failures come out as ApiException.
   */
  void fetchFeed(FeedRequest requestObject, boolean requiresCredentials) throws ApiException;
}
