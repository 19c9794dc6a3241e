/*
 * Request with no fields; CoreTags.clear sends it after resetting its own view state.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class ResetTag implements CommandRequest {
  public static final String className = ResetTag.class.getSimpleName();

  @Override
  public String getId() {
    return className;
  }
}
