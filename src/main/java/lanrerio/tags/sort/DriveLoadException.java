/*
 * Storage exception for a drive whose metadata file couldn't be read or created, tagged with a
 * DriveLoadError; DriveRegistry records these as scan errors or rethrows them with the volume root
 * path.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class DriveLoadException
  extends StorageException
{
  public final DriveLoadError errorKind;

  public DriveLoadException(Path driveRootPath, DriveLoadError errorKind)
  {
    super(driveRootPath);

    this.errorKind = errorKind;
  }

  public DriveLoadException(Throwable cause, Path driveRootPath, DriveLoadError errorKind)
  {
    super(cause, driveRootPath);

    this.errorKind = errorKind;
  }
}
