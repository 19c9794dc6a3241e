package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class NameTag implements CommandRequest {
  public static final String className = NameTag.class.getSimpleName();
  public String name;

  public NameTag(String name) {
    this.name = name;
  }

  @Override
  public String getId() {
    return className;
  }
}
