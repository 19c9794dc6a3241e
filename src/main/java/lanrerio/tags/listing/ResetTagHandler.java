package lanrerio.tags.listing;

import java.util.ArrayList;

/** The database was closed: the view goes back to its inactive state. */
class ResetTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	ResetTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		owner.resetState();
		owner.tagTree.clearTags();
		owner.tagTree.setShowPlaceholder(false);
		owner.checkGrid.clearAll();
		owner.tagCanvas.setTags(new ArrayList<>());
		owner.tableView.setRows(new ArrayList<>(), false);
		owner.tableView.setHint(null);
		owner.statusLabel.setText("");
		owner.updateModeButton();
		owner.updateSortButton();
		owner.setActive(false);
		owner.rightPane.layout(true, true);
		owner.updateScrollSize();
	}
}
