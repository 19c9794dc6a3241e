/*
 * Application entry of the stored model, holding name and path; ModelLoader drops it.
 */
package lanrerio.tags.model2;

public class AppItem extends Item {

    public String name;
    public String path;

    @Override
    public ItemKind getKind() {
        return ItemKind.APP;
    }
}
