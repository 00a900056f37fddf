package TelraRia;

/**
 * Marks a connector to a data source.
 */
public interface BaseConnector {
}
