package lanrerio.util;

public class TreeEntry<V> {

    public int index;
    public V value;

    public TreeEntry() {
    }

    public TreeEntry(int index, V value) {
        this.index = index;
        this.value = value;
    }
}
