package lanrerio.tags.sort;

import java.util.List;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemType;
import lanrerio.tags.PathDateFilter;

/**
 * Static utility methods for selection validation.
 * <p>
 * These checks determine whether batch operations are valid for a given
 * selection. All methods return {@code true} for empty lists.
 */
public class SelectionChecks {

  // ========== Items (List<Item>) ==========

  /**
   * Checks if all items in the selection are of the specified type.
   *
   * @param items selected items
   * @param type required type (e.g., {@link ItemType#FILE})
   * @return {@code true} if all items match the type
   */
  public static boolean allOfKind(List<Item> items, ItemType type)
  {
    for (Item item : items) {
      if (item.type != type) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if all file items in the selection match the expected folder flag.
   *
   * @param items selected items (must all be FILE type)
   * @param expectedHasFolder {@code true} to require the flag set,
   * {@code false} to require it unset
   * @return {@code true} if all files match the expected flag
   */
  public static boolean allHaveFolder(List<Item> items,
    boolean expectedHasFolder)
  {
    for (Item item : items) {
      // Callers should check allOfKind(items, FILE) first, as the Javadoc requires.
      FileItem file = item.asFile();
      if (file.hasFolder() != expectedHasFolder) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if all items in the selection have a non-empty URL.
   * The flag is not used by this check.
   *
   * @param items selected items (must all be FILE type)
   * @param expectedEmpty not used
   * @return {@code true} if no item has an empty URL
   */
  public static boolean allHaveNonEmpty(List<Item> items,
    boolean expectedEmpty)
  {
    for (Item item : items) {
      FileItem file = item.asFile();
      // url must be non-null, since isEmpty is called on it directly.
      if (file.url.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  // ========== Drives (List<PathDateFilter>) ==========

  /**
   * Checks if all drives in the selection have an associated path or not.
   *
   * @param filters selected drive filters
   * @param expectedHasPath {@code true} to require path set,
   * {@code false} to require path absent
   * @return {@code true} if all drives match the expected path state
   */
  public static boolean allHavePath(
    List<PathDateFilter> filters, boolean expectedHasPath)
  {
    for (PathDateFilter filter : filters) {
      // Stops at the first mismatch.
      if (expectedHasPath != filter.hasPath()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if all drives in the selection have a size or not.
   *
   * @param filters selected drive filters
   * @param expectedHasSize {@code true} to require size set,
   * {@code false} to require size absent
   * @return {@code true} if all drives match the expected size state
   */
  public static boolean allHaveSize(
    List<PathDateFilter> filters, boolean expectedHasSize)
  {
    for (PathDateFilter filter : filters) {
      if (expectedHasSize != filter.hasSize()) {
        return false;
      }
    }
    return true;
  }
}
