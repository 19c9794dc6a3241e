package lanrerio.tags.listing;

import java.util.Arrays;
import java.util.List;

import lanrerio.tags.model.IndexTag;

/** Scrolls the table to the given item. */
class IndexTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	IndexTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		IndexTag tag = (IndexTag) request;
		List<Integer> rows = owner.indicesOf(owner.getItems(), Arrays.asList(tag.index));
		if (!rows.isEmpty()) {
			owner.tableView.showRow(rows.get(0));
		}
	}
}
