package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.model.ItemInfoTag;

/** "Show properties". */
class OptionTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    OptionTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        return owner.idsOf(actionRequest).size() == 1;
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var item = owner.itemsFor(actionRequest).get(0);
        var tag = new ItemInfoTag();
        tag.item = item;
        tag.fileInfo = owner.getItemInfo(item.driveId);
        if (item.isFile()) {
            tag.path = owner.pathText(item.asFile());
            tag.driveName = owner.driveNameOf(item.asFile().getEffectiveDrive());
        }
        tag.dateFormat = owner.appRunner.getConfig().common.itemPropertiesDateFormat;
        owner.output.execute(tag);
    }
}
