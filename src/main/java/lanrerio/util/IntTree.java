/*
 * Tree of values keyed by int ids in which each node has one parent and ordered children, queried
 * by id for children, ancestry and copies.
 */
package lanrerio.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

public interface IntTree<V> {

    boolean isEmpty();

    void add(int parentId, int childId, V value);

    V get(int id);

    boolean contains(int id);

    int getParent(int id);

    boolean hasChildren(int id);

    ArrayList<TreeEntry<V>> getChildEntries(int id);

    ArrayList<Integer> getChildIds(int id);

    ArrayList<V> getChildValues(int id);

    void sortChildren(int id, Comparator<V> comparator);

    Set<Integer> keys();

    int size();

    boolean isDescendant(int ancestorId, int id);

    IntTree<V> copy();
}
