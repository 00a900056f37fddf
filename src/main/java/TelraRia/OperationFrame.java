package TelraRia;

/**
 * An operation running in an engine: one entry of its operation stack.
 */
class OperationFrame {
  /**
   * Final: a frame stands for the same operation for its whole lifetime.
   */
  private final Operation operation;

  OperationFrame(Operation operation) {
    this.operation = operation;
  }

  Operation getOperation() {
    return operation;
  }
}
