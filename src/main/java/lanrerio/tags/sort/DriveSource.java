package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.tags.PathDateFilter;

public interface DriveSource {

  PathDateFilter getDrive(int driveId);

  Path getPath(int driveId);

  Path getRootPath();
}
