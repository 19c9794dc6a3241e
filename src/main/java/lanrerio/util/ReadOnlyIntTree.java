/*
 * Wraps another IntTree and forwards every query to it, while add and sortChildren throw
 * IllegalArgumentException instead. Changes made through the delegate stay visible through this
 * view.
 */
package lanrerio.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

public class ReadOnlyIntTree<V> implements IntTree<V> {

    private IntTree<V> delegate;

    public ReadOnlyIntTree(IntTree<V> delegate) {
        this.delegate = delegate;
    }

    /**
     * Read-only refusals use IllegalArgumentException rather than UnsupportedOperationException.
     */
    private void throwReadOnly() {
        throw new IllegalArgumentException("IntTree is read only");
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void add(int parentId, int childId, V value) {
        throwReadOnly();
    }

    @Override
    public V get(int id) {
        return delegate.get(id);
    }

    @Override
    public boolean contains(int id) {
        return delegate.contains(id);
    }

    @Override
    public int getParent(int id) {
        return delegate.getParent(id);
    }

    @Override
    public boolean hasChildren(int id) {
        return delegate.hasChildren(id);
    }

    @Override
    public ArrayList<TreeEntry<V>> getChildEntries(int id) {
        return delegate.getChildEntries(id);
    }

    @Override
    public ArrayList<Integer> getChildIds(int id) {
        return delegate.getChildIds(id);
    }

    @Override
    public ArrayList<V> getChildValues(int id) {
        return delegate.getChildValues(id);
    }

    @Override
    public void sortChildren(int id, Comparator<V> comparator) {
        throwReadOnly();
    }

    @Override
    public Set<Integer> keys() {
        return delegate.keys();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isDescendant(int ancestorId, int id) {
        return delegate.isDescendant(ancestorId, id);
    }

    @Override
    public IntTree<V> copy() {
        // Returns whatever the delegate's copy returns, unwrapped, so for a MutableIntTree
        // delegate the copy can be changed.
        return delegate.copy();
    }
}
