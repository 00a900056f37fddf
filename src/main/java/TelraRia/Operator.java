package TelraRia;

/**
 * An arithmetic or text operator between two expressions.
 */
public enum Operator {
  /**
   * Each constant keeps its SQL symbol; CONCAT is the two-character ||.
   */
  PLUS("+"), MINUS("-"), MULTIPLY("*"), DIVIDE("/"), CONCAT("||");

  private final String symbol;

  Operator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
