package TelraRia;

/**
 * Gives the HTTP response a server is writing.
 */
interface ResponseHolder {
  Response getResponse();

  /** An HTTP response whose status is not sent yet. */
  interface Response {
    /**
     * Sets the status code and reason phrase the response is sent with.
     */
    void setStatus(int code, String reason);
  }
}
