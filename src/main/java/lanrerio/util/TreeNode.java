/*
 * Node linked to its parent and children; the defaults, id -1 and no parent, describe a root.
 */
package lanrerio.util;

import java.util.ArrayList;
import java.util.List;

class TreeNode<T> {
    TreeNode<T> parent = null;
    int id = -1;
    T value = null;
    List<TreeNode<T>> children = new ArrayList<>();
}
