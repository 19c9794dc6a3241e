package lanrerio.tags.listing;

import lanrerio.tags.model.CountTag;

/** Edits a tag: its name, its colour ("r g b", null for default); confirmed tells OK. */
class CountTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	CountTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		CountTag tag = (CountTag) request;
		TagEditDialog dialog = new TagEditDialog(owner.shell);
		dialog.setName(tag.name);
		dialog.setColor(owner.parseRgb(tag.color));
		dialog.open();
		tag.confirmed = dialog.isConfirmed();
		if (tag.confirmed) {
			tag.name = dialog.getName();
			tag.color = owner.formatRgb(dialog.getColor());
		}
	}
}
