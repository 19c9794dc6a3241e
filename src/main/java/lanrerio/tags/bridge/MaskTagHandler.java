package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.items.MaskTag;

class MaskTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    MaskTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.matchMasks = ((MaskTag) actionRequest).masks;
        owner.filter = new ItemFilter(owner.buildPatterns(owner.matchMasks), owner.filter.text);
        owner.updateFiltered(false);
    }
}
