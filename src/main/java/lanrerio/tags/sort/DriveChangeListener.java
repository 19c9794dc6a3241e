/*
 * Listener with two calls: enable or disable by drive id, and remove parent paths.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;
import java.util.Collection;

public interface DriveChangeListener {

  void setPathEnabled(int driveId, boolean enabled);

  void removePaths(Collection<Path> parentPaths);
}
