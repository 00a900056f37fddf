package TelraRia;

/**
 * The declared connection properties.
 */
public interface ConnectionProperties {
}
