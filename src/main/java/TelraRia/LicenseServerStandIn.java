package TelraRia;

/**
 * Stand-in for the licence server. The real server is not rebuilt: this stand-in refuses every
 * activation and trial request, so no licence is ever issued or written.
 */
public final class LicenseServerStandIn {
  private LicenseServerStandIn() {
  }

  /** Sends a licence request; the stand-in always refuses it. */
  public static void request(String kind, String subject) throws ApiException {
    // Always throws with the code licence, whatever the kind and subject.
    throw new ApiException("licence", "The licence server refused the " + kind + " request for " + subject
        + ": this driver cannot activate or install licences.");
  }
}
