package TelraRia;

/**
 * Cached query results.
 */
public interface QueryCache {
}
