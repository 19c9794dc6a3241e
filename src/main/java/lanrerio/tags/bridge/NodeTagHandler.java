package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.sync.SyncPayload;

// Redo
class NodeTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    NodeTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    private SyncPayload nextOperation() {
        List<SyncPayload> next = owner.dataStore.getHistory();
        return next.get(next.size() - 1);
    }

    @Override
    public String query(ActionRequest rq) {
        if (!isEnabled(rq)) {
            return UiStrings.redoMenuLabel;
        }
        return UiStrings.redoMenuLabel + " " + owner.operationName(nextOperation().blockInfo);
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && owner.dataStore.canRedo();
    }

    @Override
    public void execute(ActionRequest rq) {
        SyncPayload operation = nextOperation();
        String name = owner.operationName(operation.blockInfo);
        if (owner.ui.showMessage(UiStrings.redoTitle, ReplyKind.WARNING, String.format(UiStrings.confirmRedoMessage, name),
                new String[] { UiStrings.cancelButton, UiStrings.redoButton }, UiStrings.redoButton) != UiStrings.redoButton) {
            return;
        }
        Callback<List<Path>> paths = new Callback<>();
        owner.runWithDialog(UiStrings.redoTitle,
                policy -> owner.dataStore.redo(operation, policy, paths, owner.confirmation()),
                index -> String.format(UiStrings.redoMovingMessage, paths.value.get(index).getFileName()),
                index -> String.format(UiStrings.redoMoveErrorMessage, paths.value.get(index)),
                done -> owner.updateView(true));
    }
}
