/*
 * Fetches one remote feed over HTTP and loads the response into a FeedResult. fetchFeed builds a
 * new FeedClient for baseUrl plus path and looks up per-URL FeedSettings, using the "" entry as a
 * default. From those settings it sets auth headers, credentials, timeout, proxy and TLS options,
 * then applies connection-level proxy settings. It sends a GET, or a POST of the form-encoded post
 * data, and loads the reply. The class is its own client listener: onResponseCode records the
 * status that lets a cached 304 pass, onDocument sets the done flag, and the other callbacks do
 * nothing.
 */
package TelraRia;

public class FeedFetcher implements FeedProvider, ClientListener {

	/**
	 * Replaced by a new client on each fetchFeed call; the helper methods configure this field.
	 */
	private FeedClient client;
	/**
	 * Written by onResponseCode during a request and read in fetchFeed's catch block to tell a 304
	 * apart from other failures.
	 */
	private int statusCode;

	private String path;
	private FeedResult result;
	private String baseUrl;

	public FeedFetcher(String baseUrl) {
		this.path = "";
		this.result = null;
		this.baseUrl = "";

		this.baseUrl = baseUrl;
	}

	private void sendBody(SettingsMap postData) throws ClientConfigException, ApiException
	{
		// Must run before client.post, which sends the bytes set here as the request body.
		client.setPostData(ByteUtil.toBytes(FeedUtil.serialize(postData)));
	}

	/**
	 * A proxyAutoDetect of anything other than null or "false" turns on auto-detect and skips all
	 * explicit settings. Otherwise each non-null field is copied. Names match case-insensitively
	 * or as digits, and unknown values leave the client unchanged: "NTLM" and "4" both give scheme
	 * 4. For proxySsl any text starting with "auto" gives 0, so "automatic" maps to 0. A port that
	 * parses to 0 is not set.
	 */
	private void applyHttpProxySettings(ConnectionSettings settings, FeedClient tunnelClient) throws ClientConfigException
	{
		if ((settings.proxyAutoDetect != null) && !settings.proxyAutoDetect.equals("false"))
		{
			tunnelClient.setProxyAutoDetect(true);
		}
		else
		{
			if (settings.proxyServer != null)
				tunnelClient.setProxyServer(settings.proxyServer);
			if (settings.proxyUser != null)
				tunnelClient.setProxyUser(settings.proxyUser);
			if (settings.proxyPassword != null)
				tunnelClient.setProxyPassword(settings.proxyPassword);
			if (settings.proxyPort != null)
			{
				int port = FeedUtil.parseInt(settings.proxyPort);
				if (port != 0)
					tunnelClient.setProxyPort(port);
			}
			if (settings.proxyAuthScheme != null)
			{
				if ((settings.proxyAuthScheme.toLowerCase().equals("basic")) || (settings.proxyAuthScheme.equals("0")))
					tunnelClient.setProxyAuthScheme(0);
				else if ((settings.proxyAuthScheme.toLowerCase().equals("digest")) || (settings.proxyAuthScheme.equals("1")))
					tunnelClient.setProxyAuthScheme(1);
				else if ((settings.proxyAuthScheme.toLowerCase().equals("ntlm")) || (settings.proxyAuthScheme.equals("4")))
					tunnelClient.setProxyAuthScheme(4);
			} 
			if (settings.proxySsl != null)
			{
				if ((settings.proxySsl.toLowerCase().startsWith("auto")) || (settings.proxySsl.equals("0")))
					tunnelClient.setProxySsl(0);
				else if ((settings.proxySsl.toLowerCase().equals("always")) || (settings.proxySsl.equals("1")))
					tunnelClient.setProxySsl(1);
				else if ((settings.proxySsl.toLowerCase().equals("never")) || (settings.proxySsl.equals("2")))
					tunnelClient.setProxySsl(2);
				else if ((settings.proxySsl.toLowerCase().equals("tunnel")) || (settings.proxySsl.equals("3")))
					tunnelClient.setProxySsl(3);
			}
		}
	}

	/**
	 * Uses the same auto-detect rule as the HTTP variant but maps proxyType to a firewall type:
	 * tunnel or "1" gives 1, socks4 or "2" gives 2, socks5 or "3" gives 3. Server, user, password
	 * and port go to the client field while the type goes to tunnelClient; fetchFeed passes that
	 * same client for both.
	 */
	private void applyProxySettings(ConnectionSettings settings, FeedClient tunnelClient) throws ClientConfigException
	{
		if ((settings.proxyAutoDetect != null) && !settings.proxyAutoDetect.equals("false"))
		{
			client.setProxyAutoDetect(true);
		}
		else
		{
			if (settings.proxyServer != null)
				client.setProxyServer(settings.proxyServer);
			if (settings.proxyUser != null)
				client.setProxyUser(settings.proxyUser);
			if (settings.proxyPassword != null)
				client.setProxyPassword(settings.proxyPassword);
			if (settings.proxyPort != null)
			{
				int port = FeedUtil.parseInt(settings.proxyPort);
				if (port != 0)
					client.setProxyPort(port);
			}
			if (settings.proxyType != null)
			{
				if ((settings.proxyType.toLowerCase().equals("tunnel")) || (settings.proxyType.equals("1")))
					tunnelClient.setFirewallType(1);
				else if ((settings.proxyType.toLowerCase().equals("socks4")) || (settings.proxyType.equals("2")))
					tunnelClient.setFirewallType(2);
				else if ((settings.proxyType.toLowerCase().equals("socks5")) || (settings.proxyType.equals("3")))
					tunnelClient.setFirewallType(3);
			}
		}
	}

	@Override
	public void fetchFeed(FeedRequest requestObject, boolean requiresCredentials) throws ApiException
	{
		String url = this.baseUrl + this.path;
		FeedSettings feed = null;
		try
		{
			// Settings are keyed by the normalized URL; a URL with no entry falls back to the
			// entry under "".
			feed = requestObject.feedSettings.get(FeedUtil.normalizeUrl(url));
			if (feed == null)
				feed = requestObject.feedSettings.get("");
			client = new FeedClient(this);
			client.setMaxDataSize(-1L);
			client.config("SSLEnabledProtocols=16320");
			if (feed != null)
			{
				// A single authToken is sent under three header names, each line ending in CRLF,
				// and feed.otherHeaders is appended after them. A token "t" with no other headers
				// yields three lines.
				String auth = "";

				if (feed.authToken != null)
					auth += HeaderNames.authorization + ": " + feed.authToken + "\r\n";

				if (feed.authToken != null)
					auth += HeaderNames.proxyAuthorization + ": " + feed.authToken + "\r\n";
				if (feed.authToken != null)
					auth += HeaderNames.authentication + ": " + feed.authToken + "\r\n";
				if (feed.user != null)
					client.setUser(feed.user); 
				if (feed.password != null)
					client.setPassword(feed.password); 
				// A value of -1 means the scheme is left unset; the timeout test uses > -1, so a
				// timeout of 0 is still applied.
				if (feed.authScheme != -1)
					client.setAuthScheme(feed.authScheme);  
				if (feed.method != null)
					client.setHttpMethod(feed.method);
				if (feed.otherHeaders != null)
					auth = auth + feed.otherHeaders; 
				client.setOtherHeaders(auth);
				if (feed.timeout > -1)
					client.setTimeout(feed.timeout);
				if (feed.proxyServer != null)
				{
					client.setProxyServer(feed.proxyServer);
					client.setProxyPort(feed.proxyPort);
					// With no proxy auth scheme (-1), scheme 3 is set and proxy user and password
					// are not copied.
					if (feed.proxyAuthScheme == -1)
						client.setProxyAuthScheme(3);
					else
					{
						client.setProxyAuthScheme(feed.proxyAuthScheme);
						client.setProxyUser(feed.proxyUser);
						client.setProxyPassword(feed.proxyPassword);
					}
					client.setProxySsl(feed.proxySsl);
				}
				if (feed.sslProtocols != -1)
					client.config("SSLEnabledProtocols=" + feed.sslProtocols);
			}
			client.config("useragent=FeedAgent - http://www.vendor.example"); 
			client.setFollowRedirects(1);
			// Connection proxy settings run after the per-feed ones, so any non-null connection
			// field, such as proxyServer, overwrites the feed's value. A null or "http" proxyType
			// takes the HTTP path.
			String scheme = requestObject.connection.proxyType;
			if ((scheme == null) || (scheme.equalsIgnoreCase("http")))
				applyHttpProxySettings(requestObject.connection, client);
			else
				applyProxySettings(requestObject.connection, client);
			// The provider is set to 1 unless UseManagedSecurityAPI reads as true; unparseable
			// text counts as false.
			if (!StringUtil.toBoolean(client.config("UseManagedSecurityAPI"), false))
				client.setSecurityProvider(1);
			result = new FeedResult(requestObject);
			SettingsMap dataObject = requestObject.getPostData();
			// POST is used only when the feed names a method other than "get" in any case; with no
			// feed or no method the request is a GET.
			if ((feed != null) && (feed.method != null) && (!"get".equals(feed.method.toLowerCase()))) 
			{
				sendBody(dataObject);
				client.setHttpMethod(feed.method);
				client.setContentType("application/x-www-form-urlencoded");
				client.post(url);
			}
			else
			{
				client.get(url); 
			}
			client.config("encoding=UTF-8/");
			// A non-empty encoding makes the response bytes be turned into text before loading;
			// otherwise the raw bytes are loaded.
			if (!client.config("encoding").equals(""))
			{
				result.load(ByteUtil.toText(client.getResponse())); 
			}
			else
			{
				result.load(client.getResponse()); 
			}
			// An error code inside the loaded response is raised as ApiException carrying the
			// response's own message.
			if (result.getErrorCode() != null)
				throw new ApiException(result.getErrorCode(), result.getErrorMessage());
		}
		catch (ClientException ex)
		{
			// A 304 response is accepted when the feed allows cached content.
			if ((feed != null) && (feed.useCache) && 
					(!StringUtil.isEmpty(client.getIfModifiedSince()))
					&& (304 == this.statusCode))
				return;
			// Any other client failure is rethrown under the code "rsb:remote_feed_call" with the
			// URL and the client's message.
			throw new ApiException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + ex.getMessage()); 
		}
	}

	/**
	 * The callbacks that do nothing are still required by ClientListener; only onResponseCode and
	 * onDocument change any state.
	 */
	@Override
	public void onMessage(int level, String message)
	{
	}

	@Override
	public void onHeader(String name, int type, String value)
	{
	}

	@Override
	public void onCheck(String name, boolean[] accept)
	{
	}

	@Override
	public void onError(int code, String description, String section)
	{
	}

	@Override
	public void onData(int kind, long offset, int size, byte[] data)
	{
	}

	@Override
	public void onStage(int stage)
	{
	}

	@Override
	public void onProgress(int chunk)
	{
	}

	@Override
	public void onCookie(String name, String value)
	{
	}

	@Override
	public void onCredentials(String host, String realm, String scheme, String user, String password, boolean proxy)
	{
	}

	@Override
	public void onRedirect(String location)
	{
	}

	@Override
	public void onResponseCode(String host, int code, String desc)
	{
		// Keeps the most recent code, so after redirects it holds the final response's code.
		this.statusCode = code;
	}

	@Override
	public void onStatusLine(int responseCode, String statusLine)
	{
	}

	@Override
	public void onCode(int code, String section)
	{
	}

	@Override
	public void onDocument(byte[] buffer, String host, String type, String userAgent, boolean[] done)
	{
		// Only the first element of the array is set, marking the document as handled.
		done[0] = true;
	}
}
