package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.items.SliceTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.strings.UiStrings;

// Move vault files to the vault of another drive
class SliceTagHandler extends AbstractActionHandler {
    final BookmarkController owner;

    SliceTagHandler(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isEnabled(ActionRequest rq) {
        return owner.dataStore.canMoveToDrive(((SliceTag) rq).values);
    }

    @Override
    public void execute(ActionRequest rq) {
        List<Integer> ids = ((SliceTag) rq).values;
        List<Path> drives = VolumeLocator.listRoots(owner.dataStore.getRoot());
        StringListTag list = new StringListTag();
        list.name = UiStrings.selectDriveTitle;
        list.values = drives.stream().map(VolumeLocator::volumeNameOf).collect(Collectors.toCollection(ArrayList::new));
        owner.dialogHost.execute(list);
        if (list.chosenIndex == -1) { // Cancel
            return;
        }
        Path drive = drives.get(list.chosenIndex);
        owner.runWithDialog(UiStrings.moveFilesToDriveTitle,
                policy -> owner.dataStore.moveFilesToDrive(ids, drive, policy),
                index -> String.format(UiStrings.movingToDriveMessage, owner.itemNameAt(ids, index)),
                index -> String.format(UiStrings.moveToDriveError, owner.itemNameAt(ids, index)),
                done -> owner.updateView(false));
    }
}
