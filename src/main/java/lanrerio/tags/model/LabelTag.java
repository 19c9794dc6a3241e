/*
 * Request wrapping one text string set through the constructor, identified by its simple class
 * name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class LabelTag implements CommandRequest {
  public static final String className = LabelTag.class.getSimpleName();
  public String text;

  public LabelTag(String text) {
    this.text = text;
  }

  @Override
  public String getId() {
    return className;
  }
}
