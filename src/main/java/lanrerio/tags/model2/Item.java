/*
 * Base of stored-model entries; ModelLoader multiplies date by 1000, and opened is 0 when absent.
 */
package lanrerio.tags.model2;

public abstract class Item {
    public int date;
    public int opened;

    public abstract ItemKind getKind();
}
