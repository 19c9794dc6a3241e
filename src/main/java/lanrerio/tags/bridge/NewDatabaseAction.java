/*
 * Lets the user create a new database by choosing a drive, then a name, and opening it through the
 * coordinator. The drive is either one of the roots from VolumeLocator or a folder picked in a
 * second dialog. The name is asked for in a loop until it passes the sanitizer check and no
 * existing database on any known or listed drive uses it. Cancelling any dialog ends execute
 * without opening anything.
 */
package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.paths.FileOps;
import lanrerio.tags.AppPaths;
import lanrerio.tags.FileNames;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.model.Width;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Utils;

class NewDatabaseAction extends AbstractActionHandler {

    final LicenseCoordinator coordinator;

    NewDatabaseAction(LicenseCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public boolean isEnabled(ActionRequest request) {
        // Disabled while the bookmark controller is busy, and enabled at all other times; unlike
        // OpenDatabaseAction, no open database is needed.
        if (coordinator.bookmarkController.isBusy())
            return false;
        return true;
    }

    @Override
    public void execute(ActionRequest request) {
        // show new database form
        List<Path> drives = VolumeLocator.listRoots(null);
        StringListTag driveList = new StringListTag();
        driveList.name = UiStrings.selectDbDriveTitle;
        // Entries follow the order of drives, so an index below drives.size() picks that root
        // directly, and the one extra entry added next opens the folder picker; with two roots,
        // indices 0 and 1 are the roots and 2 is the folder entry.
        driveList.values = drives.stream().map(p -> VolumeLocator.volumeNameOf(p)).collect(Collectors.toCollection(ArrayList::new));
        driveList.values.add(UiStrings.selectCloudFolderAction);
        coordinator.ui.execute(driveList);
        if (driveList.chosenIndex == -1) // Cancel
            return;

        Path drive; // drive to be used
        boolean otherDrive = false; // driveList.chosenIndex == driveList.values.size() - 1
        if (driveList.chosenIndex < drives.size()) {
            drive = drives.get(driveList.chosenIndex);
        } else {
            TripleTag folder = new TripleTag();
            coordinator.ui.execute(folder);
            if (folder.third == null) // Cancel
                return;
            // The picked folder is used as the drive itself.
            drive = Path.of(folder.third);
            otherDrive = true;
        }

        Path conflict = null; // path of the database with the chosen name
        String name;
        while (true) { // until the name is a unique value
            SearchTag form = new SearchTag();
            form.name = UiStrings.enterDbNameTitle;
            form.labels = new String[] { UiStrings.nameLabel };
            form.initialValues = new String[] { "" };
            form.mode = Width.NARROW;
            coordinator.ui.execute(form);
            if (form.values == null) // Cancel
                return;
            name = form.values[0].trim();
            // A name is accepted only if it is non-empty after trimming and
            // FileNames.sanitizeDefault leaves it unchanged, so any character the sanitizer would
            // alter rejects it and the form is shown again.
            if (name.isEmpty() || !name.equals(FileNames.sanitizeDefault(name))) { // wrong database name?
                coordinator.controller.showError(Utils.formatQuoted(UiStrings.wrongDbNameMessage, name));
                continue;
            }
            Path dir;
            // A picked folder is searched as well as the usual drives; for a listed root, null is
            // passed to listRoots in findDatabasePath, which then searches only the known
            // databases and the default roots.
            if (otherDrive) {
                dir = drive;
            } else {
                dir = null;
            }
            conflict = findDatabasePath(name, dir);
            if (conflict != null) // the name is used?
                coordinator.controller.showError(String.format(UiStrings.dbNameUsedMessage, conflict));
            else
                break;
        }

        coordinator.logger.info("New database: drive = " + drive + ", name = " + name);
        // Passes true here, while OpenDatabaseAction passes false when reopening the current
        // database.
        coordinator.openDatabase(drive, name, true);
    }

    /**
     * Searches every candidate drive, not only the chosen one, so a new name must be unique across
     * all of them. Candidates are the drives of known databases plus the listed roots; for each
     * drive whose app directory exists, returns the user directory for the name if it is among
     * that directory's children, else null.
     */
    private Path findDatabasePath(String name, Path otherDriveDir) {
        List<Path> drives = coordinator.listKnownDatabases().stream().map(t -> t.first)
                .collect(Collectors.toCollection(ArrayList::new));
        List<Path> drives2 = VolumeLocator.listRoots(otherDriveDir);
        drives.addAll(drives2);
        // distinct makes a drive that is both a known database drive and a listed root be checked
        // once.
        for (Path drive : drives.stream().distinct().collect(Collectors.toCollection(ArrayList::new))) {
            Path dir = AppPaths.resolveAppDir(drive);
            if (FileOps.exists(dir)) {
                Path path = AppPaths.resolveUserDir(drive, name);
                if (FileOps.listChildren(dir).contains(path))
                    return path;
            }
        }
        return null;
    }
}
