/*
 * Request carrying a labelled tag tree together with the set of selected tag ids, identified by
 * its simple class name.
 */
package lanrerio.tags.model;

import java.util.Set;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.TagInfo;
import lanrerio.util.IntTree;

public class TagNode implements CommandRequest {
  public static final String className = TagNode.class.getSimpleName();
  public String label;
  public IntTree<TagInfo> tree;
  public Set<Integer> selectedIds;

  @Override
  public String getId() {
    return className;
  }
}
