package lanrerio.tags.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.util.IntTree;

public class ItemSearch {

    /**
     * Returns the items accepted by the item filter whose tags match the query.
     *
     * @param tagTree hierarchy
     * @param query request
     * @param itemFilter item properties
     */
    public static List<Item> filterItems(Collection<Item> items, IntTree<TagInfo> tagTree,
            TagQuery query, ItemFilter itemFilter) {
        // Sized for the case where every item matches. The result keeps the collection's iteration
        // order.
        List<Item> result = new ArrayList<>(items.size());
        for (Item item : items) {
            // The item filter runs first, so the tag query against the hierarchy is evaluated only
            // for items that pass it.
            if (itemFilter.matches(item) && query.matches(tagTree, item.location)) {
                result.add(item);
            }
        }
        return result;
    }
}
