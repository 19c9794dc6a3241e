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

  @Override public PathDateFilter getDrive(int driveId) {
    return source.getItemInfo(driveId);
  }

  @Override public Path getPath(int driveId) {
    return source.getFolderPath(driveId);
  }

  @Override public Path getRootPath() {
    return source.getRoot();
  }
}
