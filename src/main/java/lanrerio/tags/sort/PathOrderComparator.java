/*
 * Orders files by where their effective drive appears in VolumeLocator's root listing, then falls
 * back to MetadataDateComparator's size order. Positions are cached per drive id for the
 * comparator's lifetime, so a comparator built before the drives change keeps the earlier
 * positions.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrerio.tags.Item;
import lanrerio.tags.VolumeLocator;

public class PathOrderComparator
  extends BaseComparator
{
  private DriveSource drives;
  private MetadataDateComparator sizeFallback;
  private Map<Integer, Integer> pathIndexCache;

  public PathOrderComparator(DriveSource drives)
  {
    this.pathIndexCache = new HashMap<>();

    this.drives = drives;
    sizeFallback = new MetadataDateComparator(drives);
    setAscending(false);
  }

  @Override
  public void setAscending(boolean ascending)
  {
    super.setAscending(ascending);
    // Unlike the other comparators' fallbacks, this one follows the same direction.
    sizeFallback.setAscending(ascending);
  }

  public int compareByPathOrder(Item lhs, Item rhs)
  {
    if (lhs.isFile() && rhs.isFile()) {
      int lhsDrive = lhs.asFile().getEffectiveDrive();
      int rhsDrive = rhs.asFile().getEffectiveDrive();

      int lhsIndex = pathIndexOf(lhsDrive);
      int rhsIndex = pathIndexOf(rhsDrive);
      // Drive position is not scaled by direction, so it stays the same in both directions;
      // example: indices 0 and 2 give -2.
      int result = lhsIndex - rhsIndex;

      if (result != 0) {
        return result;
      }
    }

    return sizeFallback.compareBySize(lhs, rhs);
  }

  private int pathIndexOf(int driveId)
  {
    Integer pathIndex = pathIndexCache.get(driveId);
    if (pathIndex == null) {
      Path path = drives.getPath(driveId);
      Path rootPath = drives.getRootPath();
      List<Path> allPaths = VolumeLocator.listRoots(rootPath);

      pathIndex = allPaths.indexOf(path);
      if (pathIndex == -1) {
        // A drive missing from the listing gets size(), which places it after every listed drive;
        // example: three listed roots give index 3.
        pathIndex = allPaths.size();
      }

      pathIndexCache.put(driveId, pathIndex);
    }

    return pathIndex;
  }

  @Override
  public int compare(Item lhs, Item rhs)
  {
    return compareByPathOrder(lhs, rhs);
  }
}
