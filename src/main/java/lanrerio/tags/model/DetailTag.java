/*
 * Message request with title, message, buttons, default button and reply kind, an optional
 * checkbox whose label starts null, and answer and checked fields; also a TagMarker.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagMarker;

public class DetailTag implements CommandRequest, TagMarker {
  public static final String className = DetailTag.class.getSimpleName();
  public String title;
  public String answer;
  public boolean checked;
  public String message;
  public String checkLabel = null;
  public String defaultButton;
  public ReplyKind kind;
  public String[] buttons;

  @Override
  public String getId() {
    return className;
  }
}
