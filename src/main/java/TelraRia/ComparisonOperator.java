package TelraRia;

/**
 * A comparison between a value and another value or list.
 */
public enum ComparisonOperator {
  EQUAL, NOT_EQUAL, IS, IS_NOT, BIGGER, BIGGER_EQUAL, SMALLER, SMALLER_EQUAL, IN, NOT_IN, LIKE,
  NONE, FALSE, TRUE, CONTAINS, CUSTOM;

  /** The operator with its sides swapped: a &lt; b is b &gt; a. */
  public ComparisonOperator flip() {
    switch (this) {
      case BIGGER: return SMALLER;
      case BIGGER_EQUAL: return SMALLER_EQUAL;
      case SMALLER: return BIGGER;
      case SMALLER_EQUAL: return BIGGER_EQUAL;
      // Every operator other than the four orderings is returned unchanged, so a = b stays a = b.
      default: return this;
    }
  }
}
