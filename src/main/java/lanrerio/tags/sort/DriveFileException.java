/*
 * Storage exception about a drive root path, optionally wrapping a cause; both constructors pass
 * straight through to StorageException.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class DriveFileException
  extends StorageException
{

  public DriveFileException(Path driveRootPath)
  {
    super(driveRootPath);
  }

  public DriveFileException(Throwable cause, Path driveRootPath)
  {
    super(cause, driveRootPath);
  }
}
