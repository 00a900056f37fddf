package TelraRia;

/**
 * Gives the metadata of tables and procedures.
 */
public interface MetadataProvider {
}
