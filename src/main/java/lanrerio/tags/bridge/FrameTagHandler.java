package lanrerio.tags.bridge;

import lanrerio.tags.Item;

/** Копирует "File URL". */
class FrameTagHandler extends CopyTextHandler {
    FrameTagHandler(CoreTags coreTags) {
        super(coreTags);
    }

    @Override
    String textOf(Item item) {
        return item.isFile() ? item.asFile().url : null;
    }
}
