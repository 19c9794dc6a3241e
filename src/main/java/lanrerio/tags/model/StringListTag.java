/*
 * Named request offering a list of strings; initialIndex and chosenIndex both start at -1 rather
 * than a valid list position.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;

public class StringListTag implements CommandRequest {
  public static final String className = StringListTag.class.getSimpleName();
  public String name;
  public List<String> values;
  public int initialIndex = -1;
  public int chosenIndex = -1;

  @Override
  public String getId() {
    return className;
  }
}
