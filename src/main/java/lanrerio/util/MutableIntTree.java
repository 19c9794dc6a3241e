/*
 * Mutable IntTree made of TreeNode objects linked both ways between parent and children, plus a
 * HashMap from id to node for direct lookup. A hidden root with id -1 sits above every top-level
 * node and is never put in the map, so size, keys, contains and isEmpty count only real nodes,
 * while -1 still works as a parent id. add, remove and reparent update the node links and the map
 * together, keeping them in step. Children keep insertion order unless sortChildren reorders them.
 */
package lanrerio.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MutableIntTree<V> implements IntTree<V> {

    /**
     * Holds every node except the root.
     */
    private Map<Integer, TreeNode<V>> nodesById;

    private TreeNode<V> root;

    public MutableIntTree() {
        reset();
    }

    public void reset() {
        // Replacing both the map and the root drops the whole tree at once.
        nodesById = new HashMap<>();
        root = new TreeNode<V>();
    }

    @Override
    public boolean isEmpty() {
        return nodesById.isEmpty();
    }

    @Override
    public void add(int parentId, int childId, V value) {
        // The parent may be the root id -1, because checkExists resolves ids through findNode.
        checkExists(parentId);
        checkNotExists(childId);

        var node = new TreeNode<V>();
        node.id = childId;
        node.value = value;
        node.parent = findNode(parentId);
        // New children are appended, so siblings keep the order in which they were added.
        node.parent.children.add(node);
        nodesById.put(node.id, node);
    }

    private void checkExists(int id) {
        var node = findNode(id);
        checkNode(node, id);
    }

    private void checkNode(TreeNode<V> node, int id) {
        // findNode and the map lookups return null for unknown ids, which this turns into an
        // IllegalArgumentException.
        if (node == null) throw new IllegalArgumentException("Node not exist, id = " + id);
    }

    private void checkNotExists(int id) {
        if (contains(id)) throw new IllegalArgumentException("Node already exist, id = " + id);
    }

    // id -1 refers to the root node, which is not stored in the map
    private TreeNode<V> findNode(int id) {
        return id != -1 ? nodesById.get(id) : root;
    }

    @Override
    public V get(int id) {
        // Reads the map directly, so get(-1) returns null rather than the root.
        var node = nodesById.get(id);
        return node != null ? node.value : null;
    }

    @Override
    public boolean contains(int id) {
        return nodesById.containsKey(id);
    }

    /**
     * The root cannot be removed, since -1 is not in the map; removing a node also drops every id
     * in its subtree from the map.
     */
    public void remove(int id) {
        var node = nodesById.get(id);
        checkNode(node, id);

        removeDescendants(node);
        // TreeNode does not override equals, so this removes the node by identity.
        node.parent.children.remove(node);
        nodesById.remove(id);
    }

    /**
     * Recursion depth equals the depth of the subtree.
     */
    private void removeDescendants(TreeNode<V> node) {
        for (var child : node.children) {
            nodesById.remove(child.id);
            removeDescendants(child);
        }
    }

    public void setValue(int id, V value) {
        var node = nodesById.get(id);
        checkNode(node, id);
        node.value = value;
    }

    @Override
    public int getParent(int id) {
        var node = nodesById.get(id);
        checkNode(node, id);
        // A top-level node's parent is the root, so this returns -1 for it; getParent(-1) itself
        // throws because the root is not in the map.
        return node.parent.id;
    }

    /**
     * Returns false when the node is already under newParentId, and true after a move that appends
     * the node as the last child of its new parent.
     */
    public boolean reparent(int id, int newParentId) {
        checkExists(id);
        checkExists(newParentId);
        if (id == newParentId) throw new IllegalArgumentException("New parent same as node");
        // isAncestor walks upward from newParentId; meeting id there means the new parent lies
        // inside the node's own subtree, and the move would form a cycle.
        if (isAncestor(id, newParentId)) throw new IllegalArgumentException("New parent is child of node");
        if (getParent(id) == newParentId) return false;

        var node = nodesById.get(id);
        node.parent.children.remove(node);
        var newParent = findNode(newParentId);
        newParent.children.add(node);
        node.parent = newParent;
        return true;
    }

    @Override
    public boolean hasChildren(int id) {
        var node = findNode(id);
        checkNode(node, id);
        return !node.children.isEmpty();
    }

    @Override
    public ArrayList<TreeEntry<V>> getChildEntries(int id) {
        var node = findNode(id);
        checkNode(node, id);
        return node.children.stream().map((x) -> new TreeEntry<V>(x.id, x.value)).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public ArrayList<Integer> getChildIds(int id) {
        var node = findNode(id);
        checkNode(node, id);
        return node.children.stream().map((x) -> x.id).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public ArrayList<V> getChildValues(int id) {
        var node = findNode(id);
        checkNode(node, id);
        return node.children.stream().map((x) -> x.value).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public void sortChildren(int id, Comparator<V> comparator) {
        var node = findNode(id);
        checkNode(node, id);
        node.children.sort((x, y) -> comparator.compare(x.value, y.value));
    }

    @Override
    public Set<Integer> keys() {
        return nodesById.keySet();
    }

    @Override
    public int size() {
        return nodesById.size();
    }

    @Override
    public boolean isDescendant(int ancestorId, int id) {
        // Only id has to exist; passing -1 as ancestorId returns true for every stored node.
        checkExists(id);
        return isAncestor(ancestorId, id);
    }

    /**
     * Walks parent ids upward and compares each one before stopping at -1. Example with chain 5 →
     * 3 → root: isAncestor(3, 5) sees parent 3 and returns true, while isAncestor(7, 5) sees 3 and
     * then -1 and returns false. The node itself is never counted as its own ancestor.
     */
    private boolean isAncestor(int ancestorId, int id) {
        while (id != -1){
            var pid = getParent(id);
            if (pid == ancestorId) return true;
            id = pid;
        }
        return false;
    }

    @Override
    public IntTree<V> copy() {
        // The copy is a new MutableIntTree with new nodes in the same order, but its values are
        // the same references.
        return copySubtree(-1, new MutableIntTree<>());
    }

    /**
     * Pre-order walk: each parent is added before its children, as add requires.
     */
    private IntTree<V> copySubtree(int parentId, IntTree<V> result) {
        for (var item : getChildEntries(parentId)) {
            result.add(parentId, item.id, item.value);
            copySubtree(item.id, result);
        }
        return result;
    }

    /**
     * Nested brackets follow the structure, e.g. root children a, holding child b, and c give
     * "[a[b], c]".
     */
    @Override
    public String toString() {
        return format(root.children);
    }

    private String format(List<TreeNode<V>> children) {
        var sb = new StringBuffer();
        sb.append("[");
        for (var it = children.iterator(); it.hasNext();){
            var node = it.next();
            sb.append(node.value);

            if (!node.children.isEmpty()) {
                sb.append(format(node.children));
            }

            if (it.hasNext()) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }
}
