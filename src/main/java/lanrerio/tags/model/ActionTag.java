/*
 * Request for a labelled action: text, subtitle and tooltip, plus the Runnable run on click;
 * identified by its simple class name.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class ActionTag implements CommandRequest {
  public static final String className = ActionTag.class.getSimpleName();
  public String text;
  public Runnable onClick;
  public String subtitle;
  public String tooltip;

  @Override
  public String getId() {
    return className;
  }
}
