package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "Web link title". */
class GridTagHandler extends CopyTextHandler {
    GridTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isLink() ? item.asLink().title : null;
    }
}
