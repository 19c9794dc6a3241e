package lanrerio.tags.scroll;

import java.util.List;

import lanrerio.tags.Item;
import lanrerio.tags.ItemLookup;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.TagSet;

/** The data the item rows show, beyond the items themselves. */
public interface RowHandler {

    /** @return the date shown for the item */
    long sortKey(Item item);

    /** @return the file info (path on disk, dates) of the item with this id */
    PathDateFilter getItem(int itemId);

    /** @return the path of names of each tag */
    List<List<String>> getTagPaths(TagSet tags);

    /** @return the drive names */
    ItemLookup getDrives();

    /** @return the folder of web link preview images, "id.ext" (PathTag.previewFolder), or null */
    default java.nio.file.Path getPreviewFolder() {
        return null;
    }
}
