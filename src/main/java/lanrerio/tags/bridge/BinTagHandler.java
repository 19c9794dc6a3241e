package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.items.BinTag;
import lanrerio.tags.strings.UiStrings;

// Move linked files into the vault (or the cloud folder's vault)
class BinTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    BinTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canMoveToVault(((BinTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((BinTag) rq).values;
        String[] buttons = owner.dataStore.getRoot() != null
                ? new String[] { UiStrings.cancelButton, UiStrings.toCloudButton, UiStrings.moveToVaultButton }
                : new String[] { UiStrings.cancelButton, UiStrings.moveToVaultButton };
        String reply = owner.ui.showMessage(UiStrings.moveToVaultTitle, ReplyKind.WARNING,
                String.format(UiStrings.confirmMoveFilesMessage, ids.size()), buttons, UiStrings.moveToVaultButton);
        if (reply != UiStrings.moveToVaultButton && reply != UiStrings.toCloudButton) {
            return;
        }
        boolean toCloud = reply == UiStrings.toCloudButton;
        owner.runWithDialog(UiStrings.moveFilesTitle,
                policy -> owner.dataStore.moveFilesToVault(ids, toCloud, policy),
                index -> String.format(UiStrings.movingFileMessage, owner.itemNameAt(ids, index)),
                index -> String.format(UiStrings.moveFileErrorMessage, owner.itemNameAt(ids, index)),
                done -> owner.updateView(false));
    }
}
