/*
 * Models an HTTP cookie as name, value, expiry, domain, path and secure and httpOnly flags, built
 * directly or parsed from a header value through HeaderParam. Equality is by name, domain and
 * path, so cookies that differ only in value or expiry count as one, and hashCode uses the same
 * three fields.
 */
package TelraRia;

import java.util.Vector;

/**
 * Cookie representation.
 */
public class Cookie extends ValueObject 
{
	private String name, value, expires, domain, path;
	private boolean secure, httpOnly;

	/**
	 * Treats the first parsed pair as the cookie's name and value, and looks up expires, domain
	 * and path by name among the pairs; secure counts when it is merely present. The result has
	 * httpOnly false, and a value that yields no pairs gives null.
	 */
	public static Cookie parse(String value) 
	{
		Vector pairs = HeaderParam.parse(value);

		if (pairs.size() > 0) 
		{
			HeaderParam pair = (HeaderParam) pairs.elementAt(0);
			String name = pair.getName();
			String rawValue = pair.getValue();
			String expires = HeaderParam.findValue(pairs, "expires");
			String domain = HeaderParam.findValue(pairs, "domain");
			String path = HeaderParam.findValue(pairs, "path");
			boolean secure = HeaderParam.contains(pairs, "secure");
			return new Cookie(name, rawValue, expires, domain, path, secure, false);
		}
		return null;
	}

	public Cookie() 
	{
		// The other constructors default to empty strings and httpOnly true, so equals can compare
		// domain and path directly.
		this("", "", "", "", "", false, true);
	}

	public Cookie(String name, String value) 
	{
		this(name, value, "", "", "", false, true);
	}

	public Cookie(String name, String value, String expires, String domain, String path, boolean secure, boolean httpOnly) 
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.httpOnly = httpOnly;
	}

	public String getName() 
	{
		return name;
	}

	public String getValue() 
	{
		return value;
	}

	public String getExpires() 
	{
		return expires;
	}

	public String getDomain() 
	{
		return domain;
	}

	public String getPath() 
	{
		return path;
	}

	public boolean isSecure() 
	{
		return secure;
	}

	public boolean isHttpOnly() 
	{
		return httpOnly;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof String)
			return name.equals(obj);

		if (obj instanceof Cookie) 
			return name.equals(((Cookie) obj).name) && domain.equals(((Cookie) obj).domain) && path.equals(((Cookie) obj).path);

		return super.equals(obj);
	}

	@Override
	public int hashCode() 
	{
		// Derived from name, domain and path, which equals compares.
		return java.util.Objects.hash(name, domain, path);
	}

	@Override
	public String toString() 
	{
		return name + "=" + value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
