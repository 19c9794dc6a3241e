/*
 * Request carrying a list of integer ids, identified by its simple class name.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;

public class IdsTag implements CommandRequest {
  public static final String className = IdsTag.class.getSimpleName();
  public List<Integer> ids;

  @Override
  public String getId() {
    return className;
  }
}
