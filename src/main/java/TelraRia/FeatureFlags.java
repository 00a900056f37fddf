package TelraRia;

/**
 * Numbered behaviour switches of the script engine, turned on by the system property
 * "telraria.featureflags" (a comma-separated list of numbers).
 */
public final class FeatureFlags {
  private FeatureFlags() {
  }

  public static boolean isEnabled(int flag) {
    // Read on every call, so a change to the property applies at once; empty means no flags.
    String list = System.getProperty("telraria.featureflags", "");
    for (String f : list.split(",")) {
      // Blanks are ignored: " 3, 7" turns on 3 and 7.
      if (f.trim().equals(String.valueOf(flag))) {
        return true;
      }
    }
    return false;
  }
}
