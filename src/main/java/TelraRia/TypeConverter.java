package TelraRia;

/**
 * Converts values between types.
 */
public interface TypeConverter {
}
