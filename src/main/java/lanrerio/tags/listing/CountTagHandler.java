package lanrerio.tags.listing;

import lanrerio.tags.model.CountTag;

/** Edits a tag: name in title, colour ("r g b", null for default) in subtitle; flag tells OK. */
class CountTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	CountTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		CountTag tag = (CountTag) request;
		TagEditDialog dialog = new TagEditDialog(owner.shell);
		dialog.setName(tag.title);
		dialog.setColor(owner.parseRgb(tag.subtitle));
		dialog.open();
		tag.flag = dialog.isConfirmed();
		if (tag.flag) {
			tag.title = dialog.getName();
			tag.subtitle = owner.formatRgb(dialog.getColor());
		}
	}
}
