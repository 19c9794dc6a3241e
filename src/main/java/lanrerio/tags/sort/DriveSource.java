/*
 * Narrow lookup view that comparators use for item info, drive paths and the root path.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.tags.PathDateFilter;

public interface DriveSource {

  PathDateFilter getItemInfo(int itemId);

  Path getPath(int driveId);

  Path getRootPath();
}
