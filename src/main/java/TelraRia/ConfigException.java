package TelraRia;

/**
 * A configuration property that cannot be read or set (202: the name is unknown), or a failed
 * configuration step; the numeric code is kept as the error code.
 */
public class ConfigException extends ApiException {
  public ConfigException(int code, String message) {
    // The numeric code is kept as text, so 202 becomes the error code "202".
    super(String.valueOf(code), message);
  }
}
