package TelraRia;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The page tokens (rows@next values) still to be requested, first one first.
 */
public class TokenList {
  private final Deque<String> tokens = new ArrayDeque<String>();

  public void add(String token) {
    tokens.add(token);
  }

  /** Takes the next token, or null when none is left. */
  public String next() {
    // poll returns null on an empty deque instead of throwing, which ends the paging.
    return tokens.poll();
  }
}
