/*
 * Keeps PathDateFilter entries by integer id, plus a reverse index from each entry's path to its
 * id, so lookups work both ways. putItem and removeItem update both maps together, and an entry
 * with a null path lives only in the id map.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lanrerio.tags.PathDateFilter;

class DriveItemMap {

  private Map<Integer, PathDateFilter> itemsById;
  private Map<Path, Integer> idsByPath;

  public DriveItemMap()
  {
    itemsById = new HashMap<>();
    idsByPath = new HashMap<>();
  }

  public void putItem(int driveId, PathDateFilter drive)
  {
    itemsById.put(driveId, drive);
    if (drive.path != null) {
      // A second id with the same path overwrites this reverse entry, so getId returns the latest
      // id.
      idsByPath.put(drive.path, driveId);
    }
  }

  public PathDateFilter getItem(int id)
  {
    return itemsById.get(id);
  }

  public boolean hasItem(int id)
  {
    return itemsById.containsKey(id);
  }

  public Integer getId(Path path)
  {
    return idsByPath.get(path);
  }

  public Collection<Path> getPaths()
  {
    // This is the map's live key set, so later puts and removes show through it.
    return idsByPath.keySet();
  }

  public void removeItem(int driveId)
  {
    PathDateFilter path = itemsById.remove(driveId);
    if (path != null && path.path != null) {
      idsByPath.remove(path.path);
    }
  }
}
