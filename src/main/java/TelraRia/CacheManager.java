package TelraRia;

/**
 * A cache of table rows kept for a connection.
 */
public interface CacheManager {
}
