package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "File comment". */
class CursorTagHandler extends CopyTextHandler {
    CursorTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isFile() ? item.asFile().comment : null;
    }
}
