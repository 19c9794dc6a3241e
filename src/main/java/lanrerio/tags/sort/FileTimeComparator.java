/*
 * Orders items by a time value, newest first by default, and breaks ties with a
 * FolderFirstComparator whose name order runs opposite to the time direction. For a file, the time
 * is the metadata date from its info, else dateCreated unless that is -1, else the item's date;
 * all other items use date.
 */
package lanrerio.tags.sort;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemType;
import lanrerio.tags.PathDateFilter;

public class FileTimeComparator
  extends BaseComparator
{
  private DriveSource drives;
  private FolderFirstComparator folderFirstFallback;

  public FileTimeComparator(DriveSource drives)
  {
    this.drives = drives;
    this.folderFirstFallback = new FolderFirstComparator();
    setAscending(false);
  }

  @Override
  public void setAscending(boolean ascending)
  {
    super.setAscending(ascending);
    // The fallback gets the inverted flag, so descending time (the default) pairs with ascending
    // names.
    folderFirstFallback.setAscending(!ascending);
  }

  public int compareByTime(Item lhs, Item rhs)
  {
    long lhsTime = timeOf(lhs);
    long rhsTime = timeOf(rhs);
    int result = Long.compare(lhsTime, rhsTime);
    if (result != 0) {
      return direction * result;
    }

    // On equal times, files rank before non-files in either direction, since the fallback's type
    // rank is never scaled by direction.
    return folderFirstFallback.compareByTypeThenName(lhs, rhs);
  }

  private long timeOf(Item item)
  {
    if (item.type == ItemType.FILE) {
      PathDateFilter info = drives.getItemInfo(item.driveId);
      Long metadataDate = info.metadataDate;
      if (metadataDate != null) {
        return metadataDate;
      } else {
        FileItem fileItem = item.asFile();
        long itemTime = fileItem.dateCreated;
        // -1 marks an unknown creation date, so the value falls through to item.date.
        if (itemTime != -1) {
          return itemTime;
        }
      }
    }
    return item.date;
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByTime(lhs, rhs);
  }
}
