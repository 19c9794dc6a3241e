package lanrerio.tags.listing;

import lanrerio.tags.model.MasksTag;

/** Shows the item type masks in the check grid. */
class MasksTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	MasksTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		MasksTag tag = (MasksTag) request;
		owner.checkGrid.setValues(tag.masks);
		owner.updateScrollSize();
	}
}
