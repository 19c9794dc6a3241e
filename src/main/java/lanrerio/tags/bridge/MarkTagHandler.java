package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagSet;
import lanrerio.tags.model.TitleTag;

// New note: a name and the tags picked in the tree
class MarkTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    MarkTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen();
    }

    @Override
    public void execute(ActionRequest rq) {
        if (!owner.checkItemLimit(1)) {
            return;
        }
        TitleTag tag = new TitleTag();
        tag.name = "";
        owner.openPanel(tag, () -> owner.runGuardedWithRecovery(
                () -> owner.dataStore.createNote(tag.name, TagSet.of(owner.currentIds())),
                () -> {
                    owner.autoShowTags(false);
                    owner.updateView(true);
                }, () -> {
                    owner.autoShowTags(false);
                    owner.updateView(false);
                }));
    }
}
