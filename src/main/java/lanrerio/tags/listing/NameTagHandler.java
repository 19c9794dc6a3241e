package lanrerio.tags.listing;

import lanrerio.tags.model.NameTag;

/** Shows the filter text in the search field. */
class NameTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	NameTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		NameTag tag = (NameTag) request;
		owner.tagPanel.searchField.setText(tag.text);
	}
}
