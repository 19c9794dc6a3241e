package lanrerio.tags.listing;

import lanrerio.tags.model.IdsTag;

/** Selects the rows of the given items. */
class IdsTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	IdsTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		IdsTag tag = (IdsTag) request;
		owner.tableView.getView().setSelectedRows(owner.indicesOf(owner.getItems(), tag.ids));
	}
}
