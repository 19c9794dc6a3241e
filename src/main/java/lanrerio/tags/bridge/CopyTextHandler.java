package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ContentKind;
import lanrerio.tags.Item;

/** Копирует в буфер обмена текст одного выбранного item; null или пустой текст выключает команду. */
abstract class CopyTextHandler extends AbstractActionHandler {
    final CoreTags owner;

    CopyTextHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    abstract String textOf(Item item);

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        var items = owner.itemsFor(actionRequest);
        if (items.size() != 1) {
            return false;
        }
        var text = textOf(items.get(0));
        return text != null && !text.isEmpty();
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        owner.output.show(textOf(owner.itemsFor(actionRequest).get(0)), ContentKind.Text);
    }
}
