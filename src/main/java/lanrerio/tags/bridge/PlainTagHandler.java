package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.PlainTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.strings.UiStrings;

// From Vault: move the files out of the vault into a folder
class PlainTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    PlainTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canMoveFromVault(((PlainTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((PlainTag) rq).values;
        TripleTag folder = new TripleTag();
        folder.first = UiStrings.selectFolderForFilesTitle;
        owner.dialogHost.execute(folder);
        if (folder.third == null) { // Cancel
            return;
        }
        Path dir = Path.of(folder.third);
        owner.runWithDialog(UiStrings.moveFilesDialogTitle,
                policy -> owner.dataStore.moveFilesFromVault(ids, dir, policy),
                index -> String.format(UiStrings.movingFileDialogMessage, owner.itemNameAt(ids, index)),
                index -> String.format(UiStrings.moveFileDialogError, owner.itemNameAt(ids, index)),
                done -> owner.updateView(false));
    }
}
