package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagSet;
import lanrerio.tags.items.ArrowTag;
import lanrerio.tags.model.HeaderTag;
import lanrerio.tags.strings.UiStrings;

// Change tags: the items get the tags picked in the tree
class ArrowTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    ArrowTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return !((ArrowTag) rq).values.isEmpty() && !owner.isBusy();
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((ArrowTag) rq).values;
        HeaderTag tag = new HeaderTag();
        tag.title = String.format(UiStrings.selectNewTagsTitle, ids.size());
        owner.openPanel(tag, () -> owner.runGuardedWithRecovery(
                () -> owner.dataStore.setItemTags(ids, TagSet.of(owner.currentIds())),
                () -> {
                    owner.autoShowTags(false);
                    owner.updateView(true);
                }, () -> {
                    owner.autoShowTags(false);
                    owner.updateView(false);
                }));
    }
}
