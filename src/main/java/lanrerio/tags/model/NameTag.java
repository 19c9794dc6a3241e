/*
 * Request wrapping one text string; resetFilters sends it with the new filter's text.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class NameTag implements CommandRequest {
  public static final String className = NameTag.class.getSimpleName();
  public String text;

  public NameTag(String text) {
    this.text = text;
  }

  @Override
  public String getId() {
    return className;
  }
}
