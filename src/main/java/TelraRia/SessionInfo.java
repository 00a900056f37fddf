package TelraRia;

/**
 * The session a value belongs to.
 */
public interface SessionInfo {
}
