package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.strings.UiStrings;

// Undo
class QueueTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    QueueTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public String query(ActionRequest rq) {
        if (!isEnabled(rq)) {
            return UiStrings.undoMenuLabel;
        }
        return UiStrings.undoMenuLabel + " " + owner.operationName(owner.dataStore.getLastChange().blockInfo);
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && owner.dataStore.canUndo();
    }

    @Override
    public void execute(ActionRequest rq) {
        String name = owner.operationName(owner.dataStore.getLastChange().blockInfo);
        if (owner.ui.showMessage(UiStrings.undoTitle, ReplyKind.WARNING, String.format(UiStrings.confirmUndoMessage, name),
                new String[] { UiStrings.cancelButton, UiStrings.undoButton }, UiStrings.undoButton) != UiStrings.undoButton) {
            return;
        }
        Callback<List<Path>> paths = new Callback<>();
        owner.runWithDialog(UiStrings.undoTitle,
                policy -> owner.dataStore.undo(policy, paths, owner.confirmation()),
                index -> String.format(UiStrings.undoMovingMessage, paths.value.get(index).getFileName()),
                index -> String.format(UiStrings.undoMoveErrorMessage, paths.value.get(index)),
                done -> owner.updateView(true));
    }
}
