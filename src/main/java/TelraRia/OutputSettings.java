package TelraRia;

/**
 * How script output is written: as UTF-8 text (the default) or as binary, one byte per char.
 */
public final class OutputSettings {
  public static boolean textMode = true;

  private OutputSettings() {
  }
}
