package TelraRia;

/**
 * Describes an open connection.
 */
public interface ConnectionInfo {
}
