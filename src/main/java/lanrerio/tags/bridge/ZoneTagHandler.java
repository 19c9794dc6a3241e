package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.ZoneTag;

class ZoneTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    ZoneTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.selection.removeTag(((ZoneTag) actionRequest).condition.tag);
        owner.updateFiltered(false);
    }
}
