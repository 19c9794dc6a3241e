/*
 * Link entry of the stored model holding its URL and title.
 */
package lanrerio.tags.model2;

public class LinkItem extends Item {
    public String url;
    public String title;

    @Override
    public ItemKind getKind() {
        return ItemKind.LINK;
    }
}
