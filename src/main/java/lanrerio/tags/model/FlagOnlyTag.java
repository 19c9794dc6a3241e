/*
 * Request holding one enabled flag, set by direct field access rather than a constructor.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class FlagOnlyTag implements CommandRequest {
  public static final String className = FlagOnlyTag.class.getSimpleName();
  public boolean enabled;

  @Override
  public String getId() {
    return className;
  }
}
