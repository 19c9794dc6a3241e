/*
 * Item list request: CoreTags.updateView fills items from the current query, sticky from its
 * argument, and showDropHint when the table is empty.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.Item;

public class ListTag implements CommandRequest {
  public static final String className = ListTag.class.getSimpleName();
  public List<Item> items;
  public Boolean sticky;
  public boolean showDropHint;

  @Override
  public String getId() {
    return className;
  }
}
