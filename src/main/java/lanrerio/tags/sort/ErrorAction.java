/*
 * Choices that ErrorPolicy.handleError returns for a failed item.
 */
package lanrerio.tags.sort;

public enum ErrorAction {

  RETRY,

  SKIP,

  ABORT,
}
