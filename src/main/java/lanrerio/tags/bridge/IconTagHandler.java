package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.Item;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.items.IconTag;
import lanrerio.tags.strings.UiStrings;

// Delete items; vault files always go to the trash, linked files when the user says so
class IconTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    IconTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return !((IconTag) rq).values.isEmpty();
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((IconTag) rq).values;
        if (owner.ui.showMessage(UiStrings.deleteItemsTitle, ReplyKind.WARNING, String.format(UiStrings.confirmDeleteItemsMessage, ids.size()),
                new String[] { UiStrings.cancelButton, UiStrings.deleteItemsButton }, UiStrings.deleteItemsButton) != UiStrings.deleteItemsButton) {
            return;
        }
        List<Item> items = owner.selectedItems(rq);
        long linked = items.stream().filter(item -> item.isFile() && !item.asFile().hasFolder()).count();
        boolean deleteLinked = linked > 0 && owner.ui.showMessage(UiStrings.deleteItemsTitle, ReplyKind.WARNING,
                String.format(UiStrings.confirmDeleteLinkedMessage, linked),
                new String[] { UiStrings.noButton, UiStrings.yesButton }, UiStrings.noButton) == UiStrings.yesButton;
        long disconnected = items.stream()
                .filter(item -> item.isFile() && (deleteLinked || item.asFile().hasFolder()))
                .filter(item -> owner.dataStore.getItemInfo(item.driveId).path == null)
                .count();
        if (disconnected > 0) {
            owner.ui.showWarning(String.format(UiStrings.disconnectedFilesNotDeletedMessage, disconnected));
        }
        owner.runWithDialog(UiStrings.deleteItemsDialogTitle,
                policy -> owner.dataStore.deleteItems(ids, deleteLinked, policy),
                index -> String.format(UiStrings.deletingFileMessage, nameAt(items, index)),
                index -> String.format(UiStrings.deleteFileErrorMessage, nameAt(items, index)),
                done -> owner.updateView(true));
    }

    private String nameAt(List<Item> items, int index) {
        Item item = items.get(index);
        return item.isLink() ? item.asLink().url : item.asFile().getDisplayName();
    }
}
