package TelraRia;

/**
 * Gives the text of a message for a locale.
 */
public interface Localizer {
  /** The message in the locale; the message itself when it has no text for it. */
  String localize(String language, String str);
}
