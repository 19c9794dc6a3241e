package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.model.TagListTag;

class EntryTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    EntryTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return owner.canViewAll(owner.itemsFor(actionRequest));
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.output.execute(new TagListTag(owner.itemsFor(actionRequest)));
    }
}
