package lanrerio.tags.listing;

import lanrerio.tags.model.ItemInfoTag;

/** Shows the properties of an item. */
class ItemInfoTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	ItemInfoTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		ItemInfoTag tag = (ItemInfoTag) request;
		FileInfoDialog dialog = new FileInfoDialog(owner.shell);
		dialog.setInfo(tag.item, tag.fileInfo, tag.path, tag.driveName, tag.dateFormat);
		dialog.open();
	}
}
