package lanrerio.tags.bridge;

import java.util.ArrayList;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.Item;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.items.ChoiceTag;
import lanrerio.tags.model.TagNode;
import lanrerio.tags.strings.UiStrings;

// Remove tags from items: the user picks among the tags all of them have
class ChoiceTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    ChoiceTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return !((ChoiceTag) rq).values.isEmpty();
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((ChoiceTag) rq).values;
        List<Item> items = owner.selectedItems(rq);
        List<Integer> common = items.get(0).location.toList();
        for (Item item : items) {
            common.retainAll(item.location.toList());
        }
        if (common.isEmpty()) {
            owner.ui.showInfo(UiStrings.noCommonTagsMessage);
            return;
        }
        TagNode select = new TagNode();
        select.label = UiStrings.selectTagsToRemoveTitle;
        select.tree = TagHierarchy.closure(owner.dataStore.getTagTree(), common);
        owner.dialogHost.execute(select);
        if (select.selectedIds == null || select.selectedIds.isEmpty()) { // Cancel
            return;
        }
        owner.runGuarded(() -> owner.dataStore.removeTags(ids, new ArrayList<>(select.selectedIds)), () -> owner.updateView(true));
    }
}
