package TelraRia;

/**
 * How an OAuth client obtains its tokens: the flow (0 none, so OAuth is off; 1 the authorization
 * code flow with PKCE S256 and refresh tokens).
 */
public class OAuthSettings {
  static final int FLOW_NONE = 0;
  static final int FLOW_CODE_PKCE = 1;

  /**
   * Starts at 0, so OAuth is off until setFlow(1).
   */
  private int flow = FLOW_NONE;

  public void setFlow(int flow) {
    this.flow = flow;
  }

  public int getFlow() {
    return flow;
  }
}
