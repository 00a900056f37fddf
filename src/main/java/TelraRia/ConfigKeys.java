/*
 * Gathers lowercase string keys as static fields so code in the package shares one spelling for
 * user, password, role, token, script, method, address, permission and error entries. The fields
 * are not final, so any code in the package can reassign them, and three x-prefixed token header
 * names sit beside the plain authtoken key.
 */
package TelraRia;

class ConfigKeys 
{
	public static String userKey = "user";

	public static String passwordKey = "password";

	public static String authMethodKey = "authmethod";

	public static String rolesKey = "roles";

	public static String authTokenKey = "authtoken";

	public static String cdataAuthTokenKey = "x-cdata-authtoken";

	public static String rssbusAuthTokenKey = "x-rssbus-authtoken";

	public static String arcesbAuthTokenKey = "x-arcesb-authtoken";

	public static String scriptKey = "script";

	public static String methodKey = "method";

	public static String ipAddressKey = "ipaddress";

	public static String authTokenFromUrlKey = "authtokenfromurl";

	public static String allowedUsersKey = "allowedusers";

	public static String allowedRolesKey = "allowedroles";

	public static String allowedMethodsKey = "allowedmethods";

	public static String isWebServerUserKey = "iswebserveruser";
	
	public static String allowKey = "allow";

	public static String errorMessageKey = "errormessage";

	public static String errorCodeKey = "errorcode";

}
