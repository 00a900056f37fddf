/*
 * Service connection that authenticates through an OAuth client set up with fixed authorization,
 * token and scope URLs and the PKCE code flow. Configuration properties go to the access and
 * secret key accessors, are rejected as unknown, or are passed to the OAuth client or the base
 * class. Before each data write, when OAuth is enabled and no user agent was set explicitly, the
 * client's authorization value is passed to the base class as the user agent. Row-read callbacks
 * are forwarded to the owner when it implements RowsReadListener.
 */
package TelraRia;

import java.util.Vector;

public class OAuthConnection extends ServiceConnection<ServiceRequest,	Object, ServiceResult>
{
	private OAuthClient oauth;
	private TextValue userAgent = new TextValue();
	private Vector requests = new Vector();
	private Vector responses = new Vector();
	private Vector errors = new Vector();
	private RowsReadListener delegate = null;

	@Override
	protected ServiceResult createResult() {
		return new ServiceResult();
	}

	/**
	 * Each pending-list getter recreates its vector if the field is null, so callers never receive
	 * null.
	 */
	@Override
	protected Vector getPendingRequests() {
		if (requests == null)
			requests = new Vector();

		return requests;
	}

	@Override
	protected Vector getPendingResponses() {
		if (responses == null)
			responses = new Vector();

		return responses;
	}

	@Override
	protected Vector getPendingErrors() {
		if (errors == null)
			errors = new Vector();

		return errors;
	}

	public OAuthConnection(Object owner, Object serverInfo) {
		super(owner, serverInfo, AUTH_OAUTH);

		oauth = new OAuthClient(null, serverInfo, this);
		oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");

		oauth.getSettings().setFlow(OAuthSettings.FLOW_CODE_PKCE);

		// forward the rows read callback to the owner if it listens for it
		if (owner instanceof RowsReadListener)
			delegate = (RowsReadListener) owner;

	}

	@Override
	public void setUserAgent(String stringVal) {

		// The local copy lets writeData tell whether a caller set a user agent, and getUserAgent
		// reads only this copy.
		userAgent.set(stringVal);
		super.setUserAgent(stringVal);
	}

	@Override
	public String getUserAgent() {
		return userAgent.get();
	}

	@Override
	public void reinitialize() {

		super.reinitialize();

		// Clearing the copy makes later writes fall back to the OAuth authorization again.
		userAgent.clear();

		if(useOAuth) {

			oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
			oauth.getSettings().setFlow(OAuthSettings.FLOW_CODE_PKCE);
		}
	}

	@Override
	protected String getProperty(ConfigProperty prop) throws ConfigException {

		if (prop.isNamed("AccessKey")) {
			if (prop.isGet()) {
				return getAccessKey();
			} else {
				setAccessKey(prop.getValue());
			}
		} else if (prop.isNamed("SecretKey")) {
			if (prop.isGet()) {
				return getSecretKey();
			} else {
				setSecretKey(prop.getValue());
			}
		} else if (prop.isNamed("CopyPartRange")||
			prop.isNamed("EnableTransferAcceleration")||
			prop.isNamed("ProductToken")||
			prop.isNamed("ResponseCacheControl")||
			prop.isNamed("ResponseContentDisposition")||
			prop.isNamed("ResponseContentEncoding")||
			prop.isNamed("ResponseContentLanguage")||
			prop.isNamed("ResponseContentType")||
			prop.isNamed("ResponseExpires")||
			prop.isNamed("SessionToken")||
			prop.isNamed("UserToken")||
			prop.isNamed("UseServerSideEncryption")||
			prop.isNamed("UseTransferAcceleration")) {
			// Each of the listed names is rejected as unknown with code 202 before the OAuth
			// client or the base class sees it.
			throw new ConfigException(202, "Unknown config property name \"" + prop.getName() + "\".");
		}
		else if (oauth != null && oauth.handles(prop)) {

			return oauth.configure(prop);
		}
		else if (prop.isNamed("LogLevel")) {

			if (prop.isGet()) {
				return super.getProperty(prop);
			}
			else {
				// Setting LogLevel configures both the OAuth client and the base class.
				oauth.configure(prop);
				return super.getProperty(prop);
			}
		} else
			return super.getProperty(prop);

		// Reached only after AccessKey or SecretKey has been set, because every other branch
		// returns or throws.
		return "";
	}

	@Override
	protected void writeData(String pathname, int length, byte[] data, int isLastChunk, boolean isReader) {

		if (oauth.isEnabled() && userAgent.length() == 0){
			// The refresh flag is cleared and the current authorization is used. The local
			// userAgent stays empty, so this branch runs again on every write.
			if (oauth.isRefreshRequired())
				oauth.setRefreshRequired(false);

			super.setUserAgent(oauth.getAuthorization());
		}

		super.writeData(pathname, length, data, isLastChunk, isReader);
	}

	@Override
	public void onRowsRead(int startRow, int endRow, boolean[] cutOffReached) {
		if (delegate != null)
			delegate.onRowsRead(startRow, endRow, cutOffReached);
	}
}
