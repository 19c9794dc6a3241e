package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.ListPathTag;

// Files dropped on the table
class ListPathTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    ListPathTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && !((ListPathTag) rq).paths.isEmpty();
    }

    @Override
    public void execute(ActionRequest rq) {
        owner.addFiles(((ListPathTag) rq).paths);
    }
}
