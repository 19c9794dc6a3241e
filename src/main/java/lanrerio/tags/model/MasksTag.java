/*
 * Match-mask request; resetFilters sends the same list it keeps in matchMasks, so both refer to
 * the same arrays.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;

public class MasksTag implements CommandRequest {
  public static final String className = MasksTag.class.getSimpleName();
  public List<boolean[]> masks;

  public MasksTag(List<boolean[]> masks) {
    this.masks = masks;
  }

  @Override
  public String getId() {
    return className;
  }
}
