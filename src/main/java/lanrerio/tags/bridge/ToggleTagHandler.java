package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.ToggleTag;

class ToggleTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    ToggleTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.setFlatMode(((ToggleTag) actionRequest).flatMode);
        owner.updateFiltered(false);
    }
}
