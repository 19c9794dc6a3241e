package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.TrailTag;

// Paste files from the clipboard
class TrailTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    TrailTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && !((TrailTag) rq).paths.isEmpty();
    }

    @Override
    public void execute(ActionRequest rq) {
        owner.addFiles(((TrailTag) rq).paths);
    }
}
