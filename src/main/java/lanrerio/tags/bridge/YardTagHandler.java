package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

/** "Select item tags". */
class YardTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    YardTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return owner.idsOf(actionRequest).size() == 1;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.applySelection(owner.itemsFor(actionRequest).get(0));
    }
}
