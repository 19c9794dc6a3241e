package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.Item;
import lanrerio.tags.strings.UiStrings;

class XmlTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    XmlTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public String query(ActionRequest actionRequest) {
        return owner.itemsFor(actionRequest).stream().allMatch(Item::isLink)
                ? UiStrings.openInBrowserAction
                : UiStrings.openAction;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.openItems(owner.itemsFor(actionRequest));
    }
}
