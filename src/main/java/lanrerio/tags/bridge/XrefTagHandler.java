package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "File name". */
class XrefTagHandler extends CopyTextHandler {
    XrefTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isFile() ? item.asFile().name : null;
    }
}
