package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagInfo;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.model.ModeTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.ShowMode;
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
        return owner.dataStore.isDatabaseOpen();
    }

    @Override
    public void execute(ActionRequest rq) {
        int parent = ((WordTag) rq).index;
        SearchTag form = new SearchTag();
        form.name = UiStrings.newTagTitle;
        form.labels = new String[] { UiStrings.tagNameLabel };
        form.initialValues = new String[] { "" };
        form.mode = Width.NARROW;
        owner.dialogHost.execute(form);
        if (form.values == null) { // Cancel
            return;
        }
        String name = form.values[0].trim();
        owner.runGuarded(() -> owner.dataStore.addTag(parent, TagInfo.empty().withName(name)), () -> {
            // a new tag has no items yet, it shows only in "Show tags" mode: the database's
            // auto "Show tags" setting turns the mode on, with a hint popup until "Don't show again"
            var common = owner.project.common;
            boolean hint = !owner.model.isFlatMode() && owner.project.getCurrentDatabase().autoShowTagsMode;
            if (hint) {
                owner.model.setFlatMode(true);
            }
            owner.updateView(true);
            if (hint && common.showShowTagsModePopup) {
                var popup = new ModeTag();
                popup.mode = ShowMode.SHOW_TAGS_MODE;
                popup.label = UiStrings.showTagsModeHint;
                popup.onChange = () -> {
                    if (popup.dontShowAgain) {
                        common.showShowTagsModePopup = false;
                        owner.project.save();
                    }
                };
                owner.dialogHost.execute(popup);
            }
        });

    }
}
