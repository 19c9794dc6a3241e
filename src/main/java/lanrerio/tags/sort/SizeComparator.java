/*
 * Orders items by their date field, newest first by default, then by type and name through a
 * FolderFirstComparator whose name order runs opposite.
 */
package lanrerio.tags.sort;

import lanrerio.tags.Item;

public class SizeComparator extends BaseComparator {
  private FolderFirstComparator folderFirstFallback = new FolderFirstComparator();

  public SizeComparator() {
    setAscending(false);
  }

  @Override
  public void setAscending(boolean ascending) {
    super.setAscending(ascending);
    // Inverted so that descending dates pair with ascending names.
    folderFirstFallback.setAscending(!ascending);
  }

  public int compareByDateAdded(Item lhs, Item rhs) {
    int result = Long.compare(lhs.date, rhs.date);
    if (result != 0) {
      return direction * result;
    }

    return folderFirstFallback.compareByTypeThenName(lhs, rhs);
  }

  @Override
  public int compare(Item lhs, Item rhs) {
    return compareByDateAdded(lhs, rhs);
  }
}
