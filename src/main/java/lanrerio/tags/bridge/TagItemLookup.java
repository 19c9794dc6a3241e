package lanrerio.tags.bridge;

import lanrerio.tags.ItemLookup;

/** Имена дисков для таблицы; isDatabaseDrive - диск самой базы. */
class TagItemLookup implements ItemLookup {
    final CoreTags owner;

    TagItemLookup(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public String nameAt(int index) {
        return owner.driveNameOf(index);
    }

    @Override
    public boolean isDatabaseDrive(int index) {
        return owner.isCurrentPath(index);
    }
}
