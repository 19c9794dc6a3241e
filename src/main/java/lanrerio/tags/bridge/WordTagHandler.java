package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagInfo;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.Width;
import lanrerio.tags.strings.UiStrings;

// New tag under the tag WordTag.index
class WordTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    WordTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isBusy();
    }

    @Override
    public void execute(ActionRequest rq) {
        int parent = ((WordTag) rq).index;
        SearchTag form = new SearchTag();
        form.name = UiStrings.newTagTitle;
        form.includes = new String[] { UiStrings.tagNameLabel };
        form.excludes = new String[] { "" };
        form.mode = Width.NARROW;
        owner.options.execute(form);
        if (form.values == null) { // Cancel
            return;
        }
        String name = form.values[0].trim();
        owner.runGuarded(() -> owner.dataStore.updateItem(parent, TagInfo.empty().withName(name)), () -> {
            // a new tag has no items yet, it shows only in "Show tags" mode
            boolean hint = !owner.model.isFlatMode();
            owner.model.setFlatMode(true);
            owner.setLoading(true);
            if (hint) {
                owner.ui.showInfo(UiStrings.showTagsModeHint);
            }
        });

    }
}
