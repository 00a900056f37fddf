package TelraRia;

/**
 * A named connection option.
 */
public interface ConnectionOption {
}
