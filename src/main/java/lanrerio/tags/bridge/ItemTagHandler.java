package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.ItemTag;

class ItemTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    ItemTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var condition = ((ItemTag) actionRequest).condition;
        owner.selection.removeTag(condition.tag);
        owner.selection.conditions.add(condition);
        owner.updateFiltered(false);
    }
}
