package TelraRia;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The state of the engine answering a request with a feed: whether values are written with their
 * types, the operations running (innermost on top), and the operations known by name.
 */
public class FeedEngine {
  public boolean typedOutput = true;
  /**
   * The innermost running operation is on top, so peek gives the current one.
   */
  public final Stack<OperationFrame> operationStack = new Stack<OperationFrame>();
  public final Map<String, Operation> operations = new HashMap<String, Operation>();
}
