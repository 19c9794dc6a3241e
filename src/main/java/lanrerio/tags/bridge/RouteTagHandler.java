package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.RouteTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.strings.UiStrings;

// Find lost files: all of them are in the folder the user picks
class RouteTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    RouteTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canFindFiles(((RouteTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((RouteTag) rq).values;
        TripleTag folder = new TripleTag();
        folder.first = UiStrings.selectFolderWithFilesTitle;
        owner.dialogHost.execute(folder);
        if (folder.third == null) { // Cancel
            return;
        }
        owner.runGuarded(() -> owner.dataStore.findFilesInFolder(ids, Path.of(folder.third)), () -> owner.updateView(false));
    }
}
