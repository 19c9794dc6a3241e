package lanrerio.tags.listing;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.dialogs.widgets.ControlRow;
import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.model.ItemTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayouts;

/**
 * The "Add files" panel: title in label, comment, URL, the mode in kind and "To cloud"
 * (offered when cloudAvailable, i.e. the database has a cloud folder); the tags are picked in the tree.
 */
class ItemTagHandler implements lanrerio.actions.CommandHandler {

	final TagListingView owner;

	ItemTagHandler(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void run(lanrerio.actions.CommandRequest request) {
		ItemTag tag = (ItemTag) request;
		NewFilesPolicy[] policies = NewFilesPolicy.values();
		Button[] modes = new Button[policies.length];
		Button[] toCloud = new Button[1];
		ControlRow[] texts = new ControlRow[1];
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		owner.showDetail(tag.label, parent -> TextFormBuilder.createWrapped(parent, form -> {
			Composite content = new Composite(form, SWT.NONE);
			ControlStyler.applyStyle(content);
			texts[0] = TextFormBuilder.createTextRows(content,
					new String[]{ UiStrings.tagCommentLabel, UiStrings.linkEditUrlLabel },
					new String[]{ Objects.toString(tag.comment, ""), Objects.toString(tag.url, "") }, null, false);
			Composite options = new Composite(content, SWT.NONE);
			ControlStyler.applyStyle(options);
			for (int i = 0; i < policies.length; i++) {
				modes[i] = new Button(options, SWT.RADIO);
				ControlStyler.applyStyle(modes[i]);
				modes[i].setText(policyLabel(policies[i]));
				modes[i].setSelection(policies[i] == tag.kind);
				modes[i].addListener(SWT.Selection, event -> toCloud[0].setEnabled(cloudAllowed(tag, modes)));
			}
			toCloud[0] = new Button(options, SWT.CHECK);
			ControlStyler.applyStyle(toCloud[0]);
			toCloud[0].setText(UiStrings.toCloudTitle);
			toCloud[0].setSelection(tag.toCloud);
			toCloud[0].setEnabled(cloudAllowed(tag, modes));
			options.setLayout(GridLayouts.newGridLayout(policies.length + 1, 0, 0, DpiScaler.toPixels(4.0)));
			content.setLayout(GridLayouts.newSingleColumnLayout(0, 0, DpiScaler.toPixels(2.0)));
			GridData textsData = new GridData();
			textsData.grabExcessHorizontalSpace = true;
			textsData.horizontalAlignment = SWT.FILL;
			texts[0].root.setLayoutData(textsData);
			return content;
		}, layoutData, confirmed -> {
			if (confirmed != null) {
				String[] values = TextFormBuilder.readTexts(texts[0].fields);
				tag.comment = values[0];
				tag.url = values[1];
				for (int i = 0; i < policies.length; i++) {
					if (modes[i].getSelection()) {
						tag.kind = policies[i];
					}
				}
				tag.toCloud = toCloud[0].getSelection() && cloudAllowed(tag, modes);
			}
			owner.finishDetail(tag, confirmed != null);
		}));
	}

	private boolean cloudAllowed(ItemTag tag, Button[] modes) {
		return tag.cloudAvailable && !modes[NewFilesPolicy.LINK.ordinal()].getSelection();
	}

	private String policyLabel(NewFilesPolicy policy) {
		switch (policy) {
			case COLLECT: return UiStrings.moveToVaultTitle;
			case COPY: return UiStrings.copyToVaultTitle;
			case LINK: return UiStrings.linkLabel;
			default: throw new IllegalArgumentException();
		}
	}
}
