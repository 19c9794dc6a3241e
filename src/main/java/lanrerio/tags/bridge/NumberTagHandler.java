package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagInfo;
import lanrerio.tags.items.NumberTag;
import lanrerio.tags.model.CountTag;

// Edit tag: name and colour (CountTag: title = name, subtitle = colour or null, count = tag id, flag = confirmed)
class NumberTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    NumberTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.isBusy() && ((NumberTag) rq).index != -1;
    }

    @Override
    public void execute(ActionRequest rq) {
        TagInfo info = owner.dataStore.getItems().get(((NumberTag) rq).index);
        CountTag form = new CountTag();
        form.title = info.name;
        form.subtitle = info.color;
        form.count = info.id;
        owner.dialogHost.execute(form);
        if (!form.flag) { // Cancel
            return;
        }
        owner.runGuarded(() -> owner.dataStore.addItem(info.withName(form.title.trim()).withColor(form.subtitle)),
                () -> owner.updateView(true));
    }
}
