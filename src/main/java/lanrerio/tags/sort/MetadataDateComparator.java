/*
 * Orders two files by the size stored in their info, largest first by default. If either item is
 * not a file, or the sizes are equal or both unknown, it falls back to FolderFirstComparator. A
 * file with a known size sorts after one without when ascending, and before it when descending.
 */
package lanrerio.tags.sort;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemType;
import lanrerio.tags.PathDateFilter;

public class MetadataDateComparator
  extends BaseComparator
{
  private DriveSource drives;
  private FolderFirstComparator folderFirstFallback;

  public MetadataDateComparator(DriveSource drives)
  {
    this.drives = drives;
    this.folderFirstFallback = new FolderFirstComparator();
    // setAscending isn't overridden here, so the fallback always keeps ascending name order.
    setAscending(false);
  }

  public int compareBySize(Item lhs, Item rhs)
  {
    FileItem lhsFileItem = null;
    FileItem rhsFileItem = null;

    if (lhs.type == ItemType.FILE) {
      lhsFileItem = lhs.asFile();
    }
    if (rhs.type == ItemType.FILE) {
      rhsFileItem = rhs.asFile();
    }

    if (lhsFileItem != null && rhsFileItem != null) {
      PathDateFilter lhsInfo = drives.getItemInfo(lhs.driveId);
      PathDateFilter rhsInfo = drives.getItemInfo(rhs.driveId);
      Long lhsSize = lhsInfo.size;
      Long rhsSize = rhsInfo.size;

      if (lhsSize != null && rhsSize != null) {
        int result = Long.compare(lhsSize, rhsSize);
        if (result != 0) {
          return direction * result;
        }
      } else if (lhsSize != null && rhsSize == null) {
        // Example: descending (direction -1) with lhs size 10 and rhs size unknown returns -1, so
        // lhs comes first.
        return direction;
      } else if (lhsSize == null && rhsSize != null) {
        return -direction;
      }
    }

    return folderFirstFallback.compareByTypeThenName(lhs, rhs);
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareBySize(lhs, rhs);
  }
}
