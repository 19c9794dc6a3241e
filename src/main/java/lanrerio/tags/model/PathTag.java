/*
 * Request with a name, preview folder and target path plus view and sort settings, all plain
 * public fields, identified by its simple class name.
 */
package lanrerio.tags.model;

import java.nio.file.Path;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.SortSettings;
import lanrerio.tags.ViewSettings;

public class PathTag implements CommandRequest {
  public static final String className = PathTag.class.getSimpleName();
  public String name;
  public Path previewFolder;
  public Path targetPath;
  public ViewSettings viewSettings;
  public SortSettings sortSettings;

  @Override
  public String getId() {
    return className;
  }
}
