package lanrerio.tags.listing;

import java.util.List;

import lanrerio.tags.Item;
import lanrerio.tags.ItemLookup;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.SortKey;
import lanrerio.tags.TagSet;
import lanrerio.tags.scroll.RowHandler;

/** A row handler that provides the owner's data. */
class DataAdapter implements RowHandler {

	final TagListingView owner;

	DataAdapter(TagListingView owner) {
		this.owner = owner;
	}

	/** @return The date used to sort the given item. */
	@Override
	public long sortKey(Item itemData) {
		// Files use their own dates unless the list is sorted by date added.
		if (itemData.isFile() && owner.sortSettings.getSortOrder().key != SortKey.DATE_ADDED) {
			// Preference order is the metadata date, then the file's creation date (where -1 means
			// none), then the item's own date.
			Long mediaDate = owner.controller.getItemInfo(itemData.driveId).metadataDate;
			if (mediaDate != null) {
				return mediaDate;
			}
			long fileDate = itemData.asFile().dateCreated;
			if (fileDate != -1L) {
				return fileDate;
			}
		}
		// Non-file items, and any item when sorting by date added, always use this date.
		return itemData.date;
	}

	@Override
	public PathDateFilter getItem(int itemId) {
		return owner.controller.getItemInfo(itemId);
	}

	@Override
	public List<List<String>> getTagPaths(TagSet tags) {
		return owner.controller.getTagLists(tags);
	}

	@Override
	public ItemLookup getDrives() {
		return owner.controller.getDrives();
	}

	@Override
	public java.nio.file.Path getPreviewFolder() {
		return owner.previewFolder;
	}
}
