package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.LinkItem;
import lanrerio.tags.items.MatchTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.Width;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

// Edit one item: a web link's URL and title, or a file's name, comment and URL
class MatchTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    MatchTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return ((MatchTag) rq).values.size() == 1;
    }

    @Override
    public void execute(ActionRequest rq) {
        Integer id = ((MatchTag) rq).values.get(0);
        Item item = owner.dataStore.getItemAt(id);
        SearchTag form = new SearchTag();
        form.mode = Width.WIDE;
        if (item.isLink()) {
            LinkItem link = item.asLink();
            form.name = UiStrings.editWebLinkTitle;
            form.labels = new String[] { UiStrings.webLinkEditUrlLabel, UiStrings.webLinkEditTitleLabel };
            form.initialValues = new String[] { link.url, Utils.nullToEmpty(link.title) };
            owner.dialogHost.execute(form);
            if (form.values == null) { // Cancel
                return;
            }
            owner.runGuarded(() -> owner.dataStore.editLink(id, form.values[0].trim(), form.values[1]),
                    () -> owner.updateView(false));
        } else {
            FileItem file = item.asFile();
            if (owner.dataStore.getItemInfo(file.driveId).path == null) {
                owner.ui.showError(Utils.formatQuoted(UiStrings.fileOnDisconnectedDriveMessage, file.name));
                return;
            }
            form.name = UiStrings.editFileTitle;
            form.labels = new String[] { UiStrings.fileEditNameLabel, UiStrings.fileEditCommentLabel, UiStrings.linkUrlLabel };
            form.initialValues = new String[] { file.name, Utils.nullToEmpty(file.comment), Utils.nullToEmpty(file.url) };
            owner.dialogHost.execute(form);
            if (form.values == null) { // Cancel
                return;
            }
            owner.runGuarded(() -> owner.dataStore.editFile(id, form.values[0].trim(),
                    keep(file.comment, form.values[1]), keep(file.url, form.values[2].trim())), () -> owner.updateView(false));
        }
    }

    // an untouched empty field keeps the value the item had
    private String keep(String old, String value) {
        return value.equals(Utils.nullToEmpty(old)) ? old : value;
    }
}
