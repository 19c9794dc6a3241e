package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.LabelTextTag;

// A URL dropped on the table: the same web link panel as a bookmark from the browser
class LabelTextTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    LabelTextTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && !owner.isBusy();
    }

    @Override
    public void execute(ActionRequest rq) {
        owner.addWebLink(((LabelTextTag) rq).label, "");
    }
}
