package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.items.TextTag;

class TextTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    TextTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.filter = new ItemFilter(owner.filter.rules, ((TextTag) actionRequest).text);
        owner.updateFiltered(false);
    }
}
