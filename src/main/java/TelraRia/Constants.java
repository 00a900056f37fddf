package TelraRia;

/**
 * Shared constant values.
 */
public class Constants {
  /** The empty byte array buffers start with. */
  public static final byte[] DEFAULT_BYTES = new byte[0];
}
