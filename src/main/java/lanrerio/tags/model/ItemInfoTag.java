/*
 * Request bundling an item with its PathDateFilter info, a path string, drive name and date format
 * as plain public fields.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.Item;
import lanrerio.tags.PathDateFilter;

public class ItemInfoTag implements CommandRequest {
  public static final String className = ItemInfoTag.class.getSimpleName();
  public Item item;
  public PathDateFilter fileInfo;
  public String path;
  public String driveName;
  public String dateFormat;

  @Override
  public String getId() {
    return className;
  }
}
