package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

/** "Open file URL". */
class AltTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    AltTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        var items = owner.itemsFor(actionRequest);
        return items.size() == 1 && items.get(0).isFile() && !items.get(0).asFile().url.isEmpty();
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.appRunner.openUri(owner.itemsFor(actionRequest).get(0).asFile().url);
    }
}
