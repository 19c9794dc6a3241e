/*
 * Request pairing an enabled flag with a drive id, identified by its simple class name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class FlagTag implements CommandRequest {
  public static final String className = FlagTag.class.getSimpleName();
  public boolean enabled;
  public int driveId;

  @Override
  public String getId() {
    return className;
  }
}
