/*
 * One parsed item file: its index, item body and tag ids.
 */
package lanrerio.tags.model2;

public class ItemEntry {
    public int index;
    public Item item;
    public int[] tagIds;
}
