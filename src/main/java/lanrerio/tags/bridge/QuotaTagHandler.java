package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.List;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.items.QuotaTag;
import lanrerio.tags.model.TextTag;

// Find a lost file: the user points at where it is now
class QuotaTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    QuotaTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        List<Integer> ids = ((QuotaTag) rq).values;
        return ids.size() == 1 && owner.dataStore.canFindFile(ids.get(0));
    }

    @Override
    public void execute(ActionRequest rq) {
        Integer id = ((QuotaTag) rq).values.get(0);
        TextTag file = new TextTag();
        owner.dialogHost.execute(file);
        if (file.text == null) { // Cancel
            return;
        }
        owner.runGuarded(() -> owner.dataStore.findFile(id, Path.of(file.text)), () -> owner.updateView(false));
    }
}
