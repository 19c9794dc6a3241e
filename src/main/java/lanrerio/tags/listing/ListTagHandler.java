package lanrerio.tags.listing;

import lanrerio.tags.model.ListTag;
import lanrerio.tags.strings.UiStrings;

/** Shows the listed items, their count and, for an empty database, the drop hint. */
class ListTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	ListTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		ListTag tag = (ListTag) request;
		owner.tableView.setRows(tag.items, tag.sticky != null && tag.sticky);
		owner.tableView.setHint(tag.showDropHint ? UiStrings.dropFilesHint : null);
		int count = tag.items.size();
		owner.statusLabel.setText(String.format(count == 1 ? UiStrings.oneItemFormat : UiStrings.manyItemsFormat, count));
	}
}
