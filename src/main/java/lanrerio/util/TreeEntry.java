/*
 * Plain id-value pair produced by IntTree.getChildEntries.
 */
package lanrerio.util;

public class TreeEntry<V> {

    public int id;
    public V value;

    public TreeEntry() {
    }

    public TreeEntry(int id, V value) {
        this.id = id;
        this.value = value;
    }
}
