package TelraRia;

/**
 * Told the status of a transfer task (item index of count, with its status flags) and the outcome of
 * each item transferred.
 */
public interface TransferListener {
  /**
   * index is the position of the current item out of count; flags carry the task's status flags.
   */
  void updateStatus(int index, int count, boolean[] flags);

  void reportTransfer(int index, String name, String source, long size, String target, String status, String message);
}
