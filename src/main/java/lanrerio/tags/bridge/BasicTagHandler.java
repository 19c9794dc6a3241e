package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.BasicTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.strings.UiStrings;

// Export: copy the files into a folder
class BasicTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    BasicTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canCopyToFolder(((BasicTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((BasicTag) rq).values;
        TripleTag folder = new TripleTag();
        folder.first = UiStrings.selectTargetFolderDialogTitle;
        owner.dialogHost.execute(folder);
        if (folder.third == null) { // Cancel
            return;
        }
        Path dir = Path.of(folder.third);
        owner.runWithDialog(UiStrings.exportFilesTitle,
                policy -> owner.dataStore.copyFilesToFolder(ids, dir, policy),
                index -> String.format(UiStrings.copyingFileMessage, owner.itemNameAt(ids, index)),
                index -> String.format(UiStrings.copyFileErrorMessage, owner.itemNameAt(ids, index)),
                done -> owner.updateView(false));
    }
}
