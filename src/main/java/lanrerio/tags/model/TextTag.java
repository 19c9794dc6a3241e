/*
 * Request holding one text string in a public field, identified by its simple class name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class TextTag implements CommandRequest {
  public static final String className = TextTag.class.getSimpleName();
  public String text;

  @Override
  public String getId() {
    return className;
  }
}
