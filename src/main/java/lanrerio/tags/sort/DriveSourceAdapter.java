/*
 * Implements DriveSource by forwarding each call to a TagManager, with getPath mapped to
 * getFolderPath and getRootPath to getRoot, so comparators take this view instead of the manager.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.tags.PathDateFilter;

class DriveSourceAdapter
  implements DriveSource
{
  final TagManager source;

  DriveSourceAdapter(TagManager source) {
    this.source = source;
  }

  @Override public PathDateFilter getItemInfo(int itemId) {
    return source.getItemInfo(itemId);
  }

  @Override public Path getPath(int driveId) {
    return source.getFolderPath(driveId);
  }

  @Override public Path getRootPath() {
    return source.getRoot();
  }
}
