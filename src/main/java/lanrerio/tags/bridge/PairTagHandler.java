package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.items.PairTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

// Paste a cut tag: move tag tagId under tag parentId (-1 = root)
class PairTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    PairTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        PairTag tag = (PairTag) rq;
        // not onto itself or one of its children
        return owner.dataStore.isDatabaseOpen() && tag.tagId != -1 && tag.tagId != tag.parentId
                && !owner.dataStore.getTagTree().isDescendant(tag.tagId, tag.parentId);
    }

    @Override
    public void execute(ActionRequest rq) {
        PairTag tag = (PairTag) rq;
        String target = tag.parentId == -1 ? UiStrings.rootLabel : Utils.quote(owner.dataStore.getTagTree().get(tag.parentId).name);
        String message = String.format(UiStrings.confirmMoveTagMessage, Utils.quote(owner.dataStore.getTagTree().get(tag.tagId).name), target);
        if (owner.ui.showMessage(UiStrings.moveTagTitle, ReplyKind.WARNING, message, UiStrings.okButton) != UiStrings.okButton) {
            return;
        }
        owner.runGuarded(() -> owner.dataStore.moveTag(tag.tagId, tag.parentId), () -> owner.updateView(true));
    }
}
