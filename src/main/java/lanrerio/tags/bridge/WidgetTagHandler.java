package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.model.TagListTag;

class WidgetTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    WidgetTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var items = owner.itemsFor(actionRequest);
        if (owner.appRunner.getConfig().common.openViewableItemsInViewer && owner.canViewAll(items)) {
            owner.output.execute(new TagListTag(items));
        } else {
            owner.openItems(items);
        }
    }
}
