package lanrerio.tags.listing;

import org.eclipse.swt.graphics.Point;

import lanrerio.tags.model.ModeTag;
import lanrerio.widgets.HintPopup;

/** Shows the hint under the "Show tags" button. */
class ModeTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	ModeTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		ModeTag tag = (ModeTag) request;
		HintPopup popup = new HintPopup();
		Point size = owner.tagPanel.tagsButton.getSize();
		Point location = owner.shell.toControl(owner.tagPanel.tagsButton.toDisplay(size.x / 2, size.y));
		popup.show(owner.shell, tag.label, location, event -> {
			tag.dontShowAgain = popup.isDontShowAgain();
			tag.onChange.run();
		});
	}
}
