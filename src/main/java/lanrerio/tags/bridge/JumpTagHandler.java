package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.strings.UiStrings;

// Create database snapshot
class JumpTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    JumpTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen();
    }

    @Override
    public void execute(ActionRequest rq) {
        if (owner.ui.showMessage(UiStrings.snapshotTitle, ReplyKind.WARNING, UiStrings.confirmSnapshotMessage,
                UiStrings.okButton) != UiStrings.okButton) {
            return;
        }
        owner.runGuarded(() -> owner.dataStore.storeSnapshot(), () -> owner.updateView(false));
    }
}
