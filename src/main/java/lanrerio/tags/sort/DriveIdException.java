/*
 * Storage exception thrown by DriveRegistry.allocateFilesDir, holding the drive root path and an
 * errorKind that says whether I/O failed or all 1000 numbered folders were unusable.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class DriveIdException
  extends StorageException
{
  public final DriveIdError errorKind;

  public DriveIdException(Path driveRootPath, DriveIdError errorKind)
  {
    super(driveRootPath);

    this.errorKind = errorKind;
  }

  public DriveIdException(Throwable cause, Path driveRootPath, DriveIdError errorKind)
  {
    super(cause, driveRootPath);

    this.errorKind = errorKind;
  }
}
