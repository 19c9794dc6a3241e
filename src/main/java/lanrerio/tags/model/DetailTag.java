package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagMarker;

public class DetailTag implements CommandRequest, TagMarker {
  public static final String className = DetailTag.class.getSimpleName();
  public String name;
  public String description;
  public boolean active;
  public String title;
  public String caption = null;
  public String summary;
  public ReplyKind kind;
  public String[] args;

  @Override
  public String getId() {
    return className;
  }
}
