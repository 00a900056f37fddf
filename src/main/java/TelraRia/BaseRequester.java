/*
 * Declares a request sender's calls: send a request, set the endpoint, indexed values and names,
 * and receive response data with a done flag.
 */
package TelraRia;

public interface BaseRequester {

	public void sendRequest(String uri, String requestMethod, String timeout, String[] verify, boolean isRule);

	public void setEndpoint(String url);

	public void setValue(int attributeIndex, String scheme, String passphrase);

	public void receiveData(byte[] data, String method, String uri, 
			String doctype, String encoding, String exception, boolean[] done);

	public void setNames(String[] data);
}
