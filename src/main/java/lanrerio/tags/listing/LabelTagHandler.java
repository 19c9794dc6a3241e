package lanrerio.tags.listing;

import lanrerio.tags.dialogs.widgets.MessageDialog;
import lanrerio.tags.dialogs.widgets.MessageType;
import lanrerio.tags.model.LabelTag;
import lanrerio.tags.strings.UiStrings;

/** Shows an information message. */
class LabelTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	LabelTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		LabelTag tag = (LabelTag) request;
		MessageDialog dialog = new MessageDialog(owner.shell);
		dialog.setTitle(UiStrings.appName);
		dialog.setType(MessageType.NO);
		dialog.setMessage(tag.text);
		dialog.setButtonLabels(new String[]{ UiStrings.okButton });
		dialog.setDefaultButton(0);
		dialog.show();
	}
}
