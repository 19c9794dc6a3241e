/*
 * Startup request: CoreTags.startSession fills patterns with the tag groups, rules with the item
 * icons, and dateFormat with the item panel date format.
 */
package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.ItemData;
import lanrerio.tags.TitledEntry;

public class FilterTag implements CommandRequest {
  public static final String className = FilterTag.class.getSimpleName();
  public List<ItemData> rules;
  public List<List<TitledEntry>> patterns;
  public String dateFormat;

  @Override
  public String getId() {
    return className;
  }
}
