/*
 * Records tree expansion: each switch request adds its index to the owner's expandedIds when
 * expanded, or removes it otherwise.
 */
package lanrerio.tags.bridge;

class TagChangeHandler extends lanrerio.actions.AbstractActionHandler {
    final CoreTags owner;

    TagChangeHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(lanrerio.actions.ActionRequest actionRequest) {
        return true;
    }

    @Override
    public void execute(lanrerio.actions.ActionRequest actionRequest) {
        // Only SwitchTag requests can come here, or the cast throws.
        var ftag = (lanrerio.tags.items.SwitchTag) actionRequest;
        if (ftag.expanded) {
            owner.expandedIds.add(ftag.index);
        } else {
            owner.expandedIds.remove(ftag.index);
        }
    }
}
