package TelraRia;

/**
 * Gives table and procedure schemas.
 */
public interface SchemaProvider {
}
