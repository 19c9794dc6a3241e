package lanrerio.tags.listing;

import lanrerio.tags.model.TagNode;

/** Lets the user choose tags of the given tree. */
class TagNodeHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	TagNodeHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		TagNode tag = (TagNode) request;
		TagSelectDialog dialog = new TagSelectDialog(owner.shell);
		dialog.setTitle(tag.label);
		dialog.setItems(tag.tree);
		dialog.show();
		tag.selectedIds = dialog.getSelection();
	}
}
