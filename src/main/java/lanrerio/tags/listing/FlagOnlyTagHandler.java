package lanrerio.tags.listing;

import lanrerio.tags.model.FlagOnlyTag;

/** Marks the menu button when an application update is available. */
class FlagOnlyTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	FlagOnlyTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		FlagOnlyTag tag = (FlagOnlyTag) request;
		owner.tagPanel.setMenuActive(tag.enabled);
	}
}
