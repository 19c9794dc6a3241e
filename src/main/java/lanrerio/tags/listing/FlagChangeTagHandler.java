package lanrerio.tags.listing;

import lanrerio.tags.model.FlagChangeTag;

/** Shows whether the "Show tags" mode is on. */
class FlagChangeTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	FlagChangeTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		FlagChangeTag tag = (FlagChangeTag) request;
		owner.tagPanel.tagsButton.setSelected(tag.enabled);
	}
}
