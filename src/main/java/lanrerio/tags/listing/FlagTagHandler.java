package lanrerio.tags.listing;

/** A drive came or went: the rows are drawn again with the new file state. */
class FlagTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	FlagTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		if (owner.tableView != null) {
			owner.tableView.refresh();
		}
	}
}
