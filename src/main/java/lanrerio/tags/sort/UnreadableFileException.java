/*
 * Storage exception naming the file path it concerns, with no extra fields.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class UnreadableFileException
  extends StorageException
{
  public UnreadableFileException(Path filePath)
  {
    super(filePath);
  }
}
