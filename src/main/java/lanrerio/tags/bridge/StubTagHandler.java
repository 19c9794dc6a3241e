package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

class StubTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    StubTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.resetFilters();
        owner.updateFiltered(false);
    }
}
