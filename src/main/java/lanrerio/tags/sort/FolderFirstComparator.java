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

  public int compareByFolderThenName(Item lhs, Item rhs)
  {
    int result = folderRank(lhs) - folderRank(rhs);
    if (result != 0) {
      return result;
    }

    return compareEntries(lhs, rhs);
  }

  private int folderRank(Item item)
  {
    return item.isFile() ? 0 : 1;
  }

  private int compareEntries(Item lhs, Item rhs)
  {
    if (lhs.type == ItemType.FILE) {
      FileItem lhsFileItem = lhs.asFile();
      FileItem rhsFileItem = rhs.asFile();
      return compareFileNames(lhsFileItem, rhsFileItem);
    } else {
      LinkItem linkFileItem = lhs.asLink();
      LinkItem rhsFileItem = rhs.asLink();
      return compareLinkNames(linkFileItem, rhsFileItem);
    }
  }

  private int compareFileNames(FileItem lhs, FileItem rhs)
  {
    return direction * lhs.name.compareToIgnoreCase(rhs.name);
  }

  private int compareLinkNames(LinkItem lhs, LinkItem rhs)
  {
    return direction * lhs.title.compareToIgnoreCase(rhs.title);
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByFolderThenName(lhs, rhs);
  }
}
