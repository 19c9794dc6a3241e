package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.Item;

public class TagListTag implements CommandRequest {
  public static final String className = TagListTag.class.getSimpleName();
  public List<Item> tags;

  public TagListTag(List<Item> tags) {
    this.tags = tags;
  }

  @Override
  public String getId() {
    return className;
  }
}
