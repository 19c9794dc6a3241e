/*
 * Orders files before all other items, then compares names case-insensitively: the file name for
 * files and the link title otherwise. direction scales only the name step, so files come first in
 * both directions.
 */
package lanrerio.tags.sort;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemType;
import lanrerio.tags.LinkItem;

public class FolderFirstComparator
  extends BaseComparator
{
  public FolderFirstComparator()
  {
    setAscending(true);
  }

  public int compareByTypeThenName(Item lhs, Item rhs)
  {
    // Example: a file against a link gives 0 - 1 = -1, so the file sorts first.
    int result = typeRank(lhs) - typeRank(rhs);
    if (result != 0) {
      return result;
    }

    return compareEntries(lhs, rhs);
  }

  private int typeRank(Item item)
  {
    return item.isFile() ? 0 : 1;
  }

  /**
   * Reached only when both ranks match, so the two items are either both files or both non-files.
   */
  private int compareEntries(Item lhs, Item rhs)
  {
    if (lhs.type == ItemType.FILE) {
      FileItem lhsFileItem = lhs.asFile();
      FileItem rhsFileItem = rhs.asFile();
      return compareFileNames(lhsFileItem, rhsFileItem);
    } else {
      LinkItem lhsLinkItem = lhs.asLink();
      LinkItem rhsLinkItem = rhs.asLink();
      return compareLinkNames(lhsLinkItem, rhsLinkItem);
    }
  }

  private int compareFileNames(FileItem lhs, FileItem rhs)
  {
    // compareToIgnoreCase compares character by character, so "a10" sorts before "a9".
    return direction * lhs.name.compareToIgnoreCase(rhs.name);
  }

  private int compareLinkNames(LinkItem lhs, LinkItem rhs)
  {
    return direction * lhs.title.compareToIgnoreCase(rhs.title);
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByTypeThenName(lhs, rhs);
  }
}
