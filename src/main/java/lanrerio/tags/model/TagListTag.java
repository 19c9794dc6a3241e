/*
 * Request wrapping a list of items passed to its constructor; the list is stored as given, so
 * later changes to it show through.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.Item;

public class TagListTag implements CommandRequest {
  public static final String className = TagListTag.class.getSimpleName();
  public List<Item> items;

  public TagListTag(List<Item> items) {
    this.items = items;
  }

  @Override
  public String getId() {
    return className;
  }
}
