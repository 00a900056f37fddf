package TelraRia;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * What one operation call of a script sees: its parameters (the connection, the query), its input
 * item (statement inputs and the script's rsb:set values), the request settings, and the current
 * output row, which commitRow hands to the script.
 */
public class RequestContext {
  private final String requestName;
  private final Map<String, Object> params;
  private final SettingsMap base;
  private final SettingsMap inputs;
  private final Map<String, Object> attributes;
  private final RowListener output;
  private SettingsMap settings;
  private SettingsMap row = new SettingsMap();
  /** Where a response writer writes the response, or null. */
  public OutputStream outputStream;
  /** The state of the engine answering with a feed. */
  public final FeedEngine engine = new FeedEngine();

  /**
   * @param requestName the table or procedure the call runs for
   * @param params named objects such as "connection" and "query"
   * @param base the settings every request header starts from: connection settings and script values
   * @param inputs the call's input item
   * @param attributes state kept between calls (for example "StateStore")
   * @param output receives every committed row
   */
  public RequestContext(String requestName, Map<String, Object> params, SettingsMap base, SettingsMap inputs,
      Map<String, Object> attributes, RowListener output) {
    this.requestName = requestName;
    // Null arguments become empty maps, so the getters never meet a null map. The output may stay
    // null, and then committed rows are dropped.
    this.params = params == null ? new HashMap<String, Object>() : params;
    this.base = base == null ? new SettingsMap() : base;
    this.inputs = inputs == null ? new SettingsMap() : inputs;
    this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
    this.output = output;
  }

  /** The call's input item, as item attributes. */
  public ItemAttributes getItem() {
    return new ItemAttributes(inputs);
  }

  public String getRequestName() {
    return requestName;
  }

  /** A named object handed to the call, such as "connection" or "query". */
  public Object getParam(String name) {
    return params.get(name);
  }

  /** A value of the call's input item, by case-insensitive name. */
  public String getInput(String name) {
    return inputs.get(name);
  }

  /** State kept between calls, such as "StateStore". */
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  /** The settings (header) of this request, made from the base settings on first use. */
  public SettingsMap getSettingsMap() {
    if (settings == null) {
      // Made once and kept; run replaces it with the header it is given.
      settings = newSettings();
    }
    return settings;
  }

  /** New request settings holding a copy of the base settings. */
  public SettingsMap newSettings() {
    return new SettingsMap(base);
  }

  /** The output row being built; while a response row is handed to a callback it is that row. */
  public SettingsMap getCurrentRow() {
    return row;
  }

  /** Makes the row the current one (null starts an empty row). */
  public void setCurrentRow(SettingsMap current) {
    row = current == null ? new SettingsMap() : current;
  }

  /** Sets a value of the current output row. */
  public void setValue(String name, String value) {
    row.set(name, value);
  }

  /** Hands the current row to the script and starts an empty one. */
  public void commitRow() throws ApiException {
    // The row is swapped before the hand-off. So a fresh row starts even when output is null or
    // the listener throws, and the listener keeps the finished row.
    SettingsMap done = row;
    row = new SettingsMap();
    if (output == null) {
      return;
    }
    try {
      output.onRow(done);
    } catch (ScalarFunctionException e) {
      // The listener's ScalarFunctionException reaches callers as an ApiException.
      throw ApiExceptions.wrap(e);
    }
  }

  /** The HTTP client of this request's connection. */
  private HttpTransport transport() {
    Object owner = getParam("connection");
    // When no connection is given, this context is the owner.
    return HttpTransport.forOwner(owner == null ? this : owner);
  }

  /**
   * Sends the request the header describes ("url", "postData", ...) and hands each response row to
   * the listener, as the current row, before the next one is read.
   */
  public void send(SoapResponseHandler handler, SettingsMap header, RowListener listener) throws ApiException {
    for (SettingsMap r : transport().call(handler, header)) {
      // The response row becomes the current row first, so setValue calls made by the listener
      // write into that row.
      setCurrentRow(r);
      try {
        listener.onRow(r);
      } catch (ScalarFunctionException e) {
        throw ApiExceptions.wrap(e);
      }
    }
    // Afterwards the current row is a new empty one, not the last response row. If the listener
    // throws, the response row stays current.
    setCurrentRow(null);
  }

  /** Sends the request the header describes and returns all its response rows. */
  public SettingsMap[] fetchRows(SoapResponseHandler handler, SettingsMap header) throws ApiException {
    // All response rows are read into memory before returning.
    return transport().call(handler, header).toArray(new SettingsMap[0]);
  }

  /** Opens a reader of the report at the header's "url". */
  public RowReader openReader(ReportRequestHandler handler, SettingsMap header) {
    return handler.openReader(transport(), header);
  }

  /** Runs another operation in this request, with the given settings as its header. */
  public void run(RequestHandler handler, SettingsMap header) throws ApiException {
    // The header replaces this request's settings for good; it is not restored when the handler
    // returns.
    settings = header;
    try {
      handler.execute(this);
    } catch (ScalarFunctionException e) {
      throw ApiExceptions.wrap(e);
    }
  }
}
