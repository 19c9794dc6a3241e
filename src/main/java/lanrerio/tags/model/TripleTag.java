/*
 * Request holding three strings, first, second and third, identified by its simple class name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class TripleTag implements CommandRequest {
  public static final String className = TripleTag.class.getSimpleName();
  public String first;
  public String second;
  public String third;

  @Override
  public String getId() {
    return className;
  }
}
