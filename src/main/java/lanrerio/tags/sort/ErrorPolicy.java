package lanrerio.tags.sort;

/**
 * Handles failures during file operations.
 * <p>
 * When operations like move, copy, delete, or trash fail mid-way,
 * the policy controls whether to retry, skip, or abort.
 */
public interface ErrorPolicy {

  /**
   * Calls are keyed by item index in the batch; handleError chooses the action when that item
   * fails.
   */
  boolean startItem(int index);

  void itemDone(int index);

  ErrorAction handleError(int index, RuntimeException e);

}
