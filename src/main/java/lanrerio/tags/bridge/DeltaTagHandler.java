package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ContentKind;
import lanrerio.tags.Item;
import lanrerio.tags.PathDateFilter;

/** Копирует в буфер обмена сами файлы. */
class DeltaTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    DeltaTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return owner.itemsFor(actionRequest).stream().allMatch(Item::isFile)
                && owner.infosFor(actionRequest).stream().allMatch(PathDateFilter::hasPath);
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var paths = owner.infosFor(actionRequest).stream().map(it -> it.path.toString()).toArray(String[]::new);
        owner.output.show(paths, ContentKind.File);
    }
}
