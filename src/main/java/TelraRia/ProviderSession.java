package TelraRia;

/**
 * A session a provider opens for reading or writing.
 */
public interface ProviderSession {
}
