/*
 * Request holding one enabled flag set through its constructor; CoreTags.setFlatMode sends it only
 * when flat mode actually changes.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class FlagChangeTag implements CommandRequest {
  public static final String className = FlagChangeTag.class.getSimpleName();
  public boolean enabled;

  public FlagChangeTag(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public String getId() {
    return className;
  }
}
