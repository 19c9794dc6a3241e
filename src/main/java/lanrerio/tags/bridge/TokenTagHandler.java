package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.TokenTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.strings.UiStrings;

// Move linked files to another folder
class TokenTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    TokenTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canMoveToFolder(((TokenTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((TokenTag) rq).values;
        TripleTag folder = new TripleTag();
        folder.first = UiStrings.selectTargetFolderTitle;
        owner.dialogHost.execute(folder);
        if (folder.third == null) { // Cancel
            return;
        }
        Path dir = Path.of(folder.third);
        owner.runWithDialog(UiStrings.moveFilesToFolderTitle,
                policy -> owner.dataStore.moveFilesToFolder(ids, dir, policy),
                index -> String.format(UiStrings.movingToFolderMessage, owner.itemNameAt(ids, index)),
                index -> String.format(UiStrings.moveToFolderError, owner.itemNameAt(ids, index)),
                done -> owner.updateView(false));
    }
}
