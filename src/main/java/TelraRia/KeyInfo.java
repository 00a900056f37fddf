package TelraRia;

/**
 * A primary or foreign key of a table.
 */
public interface KeyInfo {
}
