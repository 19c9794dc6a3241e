package lanrerio.tags.listing;

import java.util.Objects;

import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.model.TitleTag;
import lanrerio.tags.strings.UiStrings;

/** The new note panel: the note name; the tags are picked in the tree. */
class TitleTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	TitleTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		TitleTag tag = (TitleTag) request;
		owner.showDetail(UiStrings.enterNoteNameTitle, parent -> TextFormBuilder.createTextForm(parent,
				new String[]{ UiStrings.noteNameLabel }, new String[]{ Objects.toString(tag.name, "") },
				null, true, values -> {
					if (values != null) {
						tag.name = values[0];
					}
					owner.finishDetail(tag, values != null);
				}));
	}
}
