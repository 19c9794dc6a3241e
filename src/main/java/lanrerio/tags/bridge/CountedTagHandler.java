package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.items.CountedTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

// Add the tag CountedTag.tagId to the items CountedTag.values
class CountedTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    CountedTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        CountedTag tag = (CountedTag) rq;
        return owner.dataStore.isDatabaseOpen() && tag.tagId != -1 && !tag.values.isEmpty();
    }

    @Override
    public void execute(ActionRequest rq) {
        CountedTag tag = (CountedTag) rq;
        String message = String.format(UiStrings.confirmAddTagMessage, Utils.quote(owner.dataStore.getTagTree().get(tag.tagId).name),
                tag.values.size());
        if (owner.ui.showMessage(UiStrings.addTagToItemsTitle, ReplyKind.WARNING, message, UiStrings.okButton) != UiStrings.okButton) {
            return;
        }
        owner.runGuarded(() -> owner.dataStore.addTags(tag.values, List.of(tag.tagId)), () -> owner.updateView(true));
    }
}
