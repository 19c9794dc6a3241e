/*
 * Tree view request built by CoreTags.updateView: name-sorted tree, order of ids to show, font
 * ranks, and a flag set when the tag tree is empty. selection and expandedIds hold the live
 * CoreTags objects.
 */
package lanrerio.tags.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.util.IntTree;

public class SelectionTag implements CommandRequest {
  public static final String className = SelectionTag.class.getSimpleName();
  public Set<Integer> expandedIds;
  public IntTree<TagInfo> tree;
  public List<Integer> order;
  public Map<Integer, Integer> ranks;
  public TagQuery selection;
  public boolean showPlaceholder;

  @Override
  public String getId() {
    return className;
  }
}
