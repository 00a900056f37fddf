package TelraRia;

/**
 * Extends {@link BaseRequester} with indexed string values and raw byte data.
 */
public interface RequestSink extends BaseRequester {

	/**
	 * Request sink adding raw body bytes and index-addressed header, parameter and cookie values.
	 */
	public void writeBody(byte[] data);

    public void addHeader(int fieldIndex, String headerValue);

    public void writeChunk(byte[] chunk);

    public void setParameter(int fieldIndex, String paramValue);

    public void setCookie(int fieldIndex, String cookieValue);

}
