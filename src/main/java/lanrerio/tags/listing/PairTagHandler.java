package lanrerio.tags.listing;

import java.util.Objects;

import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.model.PairTag;
import lanrerio.tags.strings.UiStrings;

/** The web link panel: url in first, title in second; the tags are picked in the tree. */
class PairTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	PairTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		PairTag tag = (PairTag) request;
		owner.showDetail(UiStrings.selectWebLinkTagsTitle, parent -> TextFormBuilder.createTextForm(parent,
				new String[]{ UiStrings.editTitleLabel, UiStrings.urlLabel },
				new String[]{ Objects.toString(tag.second, ""), tag.first },
				new boolean[]{ true, false }, true, values -> {
					if (values != null) {
						tag.second = values[0];
					}
					owner.finishDetail(tag, values != null);
				}));
	}
}
