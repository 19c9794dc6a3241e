package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagInfo;
import lanrerio.tags.items.NumberTag;
import lanrerio.tags.model.CountTag;

// Edit tag: name and colour (CountTag; color null = default)
class NumberTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    NumberTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isDatabaseOpen() && ((NumberTag) rq).index != -1;
    }

    @Override
    public void execute(ActionRequest rq) {
        TagInfo info = owner.dataStore.getTagTree().get(((NumberTag) rq).index);
        CountTag form = new CountTag();
        form.name = info.name;
        form.color = info.color;
        form.tagId = info.id;
        owner.dialogHost.execute(form);
        if (!form.confirmed) { // Cancel
            return;
        }
        owner.runGuarded(() -> owner.dataStore.updateTag(info.withName(form.name.trim()).withColor(form.color)),
                () -> owner.updateView(true));
    }
}
