package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "Web link URL". */
class HeaderTagHandler extends CopyTextHandler {
    HeaderTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isLink() ? item.asLink().url : null;
    }
}
