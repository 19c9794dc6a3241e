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
    setAscending(false);
  }

  public int compareByMetadataDate(Item lhs, Item rhs)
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
      PathDateFilter lhsDrive = drives.getDrive(lhs.driveId);
      PathDateFilter rhsDrive = drives.getDrive(rhs.driveId);
      Long lhsTime = lhsDrive.size;
      Long rhsTime = rhsDrive.size;

      if (lhsTime != null && rhsTime != null) {
        int result = Long.compare(lhsTime, rhsTime);
        if (result != 0) {
          return direction * result;
        }
      } else if (lhsTime != null && rhsTime == null) {
        return direction;
      } else if (lhsTime == null && rhsTime != null) {
        return -direction;
      }
    }

    return folderFirstFallback.compareByFolderThenName(lhs, rhs);
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByMetadataDate(lhs, rhs);
  }
}
