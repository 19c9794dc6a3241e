package lanrerio.tags.listing;

import lanrerio.tags.model.FilterTag;

/** Takes the item icons, the check grid rows and the filter text, then builds the window contents. */
class FilterTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	FilterTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		FilterTag tag = (FilterTag) request;
		owner.iconRules = tag.rules;
		owner.tagLists = tag.patterns;
		owner.dateFormat = tag.dateFormat;
		owner.createUi();
	}
}
