package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "File path". */
class AnchorTagHandler extends CopyTextHandler {
    AnchorTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isFile() ? owner.pathText(item.asFile()) : null;
    }
}
