package lanrerio.tags.listing;

import lanrerio.tags.model.PathTag;

/** A database was opened: its title, view and sort settings. */
class PathTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	PathTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		PathTag tag = (PathTag) request;
		owner.viewSettings = tag.viewSettings;
		owner.sortSettings = tag.sortSettings;
		owner.previewFolder = tag.previewFolder;
		owner.updateModeButton();
		owner.updateSortButton();
		owner.tableView.setViewOption(owner.viewSettings.getCurrent());
		owner.setActive(true);
		owner.mainWindow.setTitle(tag.name);
	}
}
