/*
 * Named request carrying a list of Option values, a confirmed flag and a WidthMode that defaults
 * to NORMAL.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.tags.Option;
import lanrerio.actions.CommandRequest;

public class TagGroup implements CommandRequest {
  public static final String className = TagGroup.class.getSimpleName();
  public String name;
  public WidthMode width = WidthMode.NORMAL;
  public boolean confirmed;
  public List<Option<?>> tags;

  @Override
  public String getId() {
    return className;
  }
}
