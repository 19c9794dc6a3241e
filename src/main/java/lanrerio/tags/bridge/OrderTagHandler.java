package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagQuery;
import lanrerio.tags.items.OrderTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

// Delete tag
class OrderTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    OrderTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && ((OrderTag) rq).index != -1;
    }

    @Override
    public void execute(ActionRequest rq) {
        int id = ((OrderTag) rq).index;
        TagQuery query = new TagQuery();
        query.conditions.add(TagCondition.of(id));
        int count = owner.dataStore.listItems(query, new ItemFilter()).size();
        String message = String.format(UiStrings.confirmDeleteTagMessage, Utils.quote(owner.dataStore.getTagTree().get(id).name));
        if (count > 0) {
            message += "\n" + String.format(UiStrings.tagInUseMessage, count);
        }
        if (owner.ui.showMessage(UiStrings.deleteTagTitle, ReplyKind.WARNING, message,
                new String[] { UiStrings.cancelButton, UiStrings.deleteTagButton }, UiStrings.deleteTagButton) != UiStrings.deleteTagButton) {
            return;
        }
        owner.runGuarded(() -> owner.dataStore.deleteTag(id), () -> {
            // conditions on the deleted tags go with them
            owner.model.getSelection().conditions.removeIf(c -> c.tag != -1 && !owner.dataStore.getTagTree().contains(c.tag));
            owner.updateView(true);
        });
    }
}
