/*
 * Unchecked exception carrying a list of paths, which is stored as given without copying.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;
import java.util.List;

public class DuplicatePathsException
  extends RuntimeException
{
  public final List<Path> paths;

  public DuplicatePathsException(List<Path> paths)
  {
    this.paths = paths;
  }
}
