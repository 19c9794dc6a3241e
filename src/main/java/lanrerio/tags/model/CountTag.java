/*
 * Request describing one tag by id, name and color, plus a confirmed flag; identified by its
 * simple class name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class CountTag implements CommandRequest {
  public static final String className = CountTag.class.getSimpleName();
  public String name;
  public String color;
  public int tagId;
  public boolean confirmed;

  @Override
  public String getId() {
    return className;
  }
}
