package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.items.PairTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

// Paste a cut tag: move tag x under tag y (-1 = root)
class PairTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    PairTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        PairTag tag = (PairTag) rq;
        // not onto itself or one of its children
        return owner.dataStore.isBusy() && tag.x != -1 && tag.x != tag.y
                && !owner.dataStore.getItems().isDescendant(tag.x, tag.y);
    }

    @Override
    public void execute(ActionRequest rq) {
        PairTag tag = (PairTag) rq;
        String target = tag.y == -1 ? UiStrings.rootLabel : Utils.quote(owner.dataStore.getItems().get(tag.y).name);
        String message = String.format(UiStrings.confirmMoveTagMessage, Utils.quote(owner.dataStore.getItems().get(tag.x).name), target);
        if (owner.ui.showMessage(UiStrings.moveTagTitle, ReplyKind.WARNING, message, UiStrings.okButton) != UiStrings.okButton) {
            return;
        }
        owner.runGuarded(() -> owner.dataStore.moveItem(tag.x, tag.y), () -> owner.updateView(true));
    }
}
