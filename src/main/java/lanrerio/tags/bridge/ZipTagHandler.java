package lanrerio.tags.bridge;

import java.io.IOException;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.FileOpener;
import lanrerio.util.Platform;
import lanrerio.util.UnknownFileManagerException;
import lanrerio.util.Utils;

class ZipTagHandler extends AbstractActionHandler {
    final CoreTags owner;

    ZipTagHandler(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public String query(ActionRequest actionRequest) {
        if (Platform.isWindows()) {
            return UiStrings.showInExplorerAction;
        }
        if (Platform.isMac()) {
            return UiStrings.showInFinderAction;
        }
        return UiStrings.showInFileManagerAction;
    }

    @Override
    public boolean isEnabled(ActionRequest actionRequest) {
        var items = owner.itemsFor(actionRequest);
        return items.size() == 1 && items.get(0).isFile();
    }

    @Override
    public void execute(ActionRequest actionRequest) {
        var file = owner.itemsFor(actionRequest).get(0).asFile();
        var path = owner.getItemInfo(file.driveId).path;
        if (path == null) {
            owner.appRunner.showError(Utils.formatQuoted(UiStrings.fileOnDisconnectedDriveMessage, file.name));
            return;
        }
        try {
            FileOpener.revealInFolder(path);
        } catch (UnknownFileManagerException e1) {
            owner.appRunner.showErrorWithTrace(String.format(UiStrings.fileManagerUnsupportedMessage, e1.getMessage()), e1);
        } catch (IOException e1) {
            owner.appRunner.showErrorWithTrace(String.format(UiStrings.showLocationFailedMessage, path), e1);
        }
    }
}
