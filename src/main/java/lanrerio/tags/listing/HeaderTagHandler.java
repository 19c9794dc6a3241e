package lanrerio.tags.listing;

import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.model.HeaderTag;

/** A panel titled with title while the tags are picked in the tree (e.g. new tags for items). */
class HeaderTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	HeaderTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		HeaderTag tag = (HeaderTag) request;
		owner.showDetail(tag.title, parent -> TextFormBuilder.createWrapped(parent, content -> null, null,
				confirmed -> owner.finishDetail(tag, confirmed != null)));
	}
}
