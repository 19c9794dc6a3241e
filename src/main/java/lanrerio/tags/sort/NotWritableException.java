/*
 * Storage exception naming the drive path it concerns, with no extra fields.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class NotWritableException
  extends StorageException
{
  public NotWritableException(Path drivePath)
  {
    super(drivePath);
  }
}
