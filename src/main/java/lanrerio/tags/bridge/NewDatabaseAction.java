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
        if (coordinator.bookmarkController.isBusy())
            return false;
        return true;
    }

    @Override
    public void execute(ActionRequest request) {
        // show new database form
        List<Path> drives = VolumeLocator.listRoots(null);
        StringListTag t1 = new StringListTag();
        t1.name = UiStrings.selectDbDriveTitle;
        t1.values = drives.stream().map(p -> VolumeLocator.volumeNameOf(p)).collect(Collectors.toCollection(ArrayList::new));
        t1.values.add(UiStrings.selectCloudFolderAction);
        coordinator.ui.execute(t1);
        if (t1.end == -1) // Cancel
            return;

        Path drive; // drive to be used
        boolean otherDrive = false; // t1.end == t1.values.size() - 1
        if (t1.end < drives.size()) {
            drive = drives.get(t1.end);
        } else {
            TripleTag t2 = new TripleTag();
            coordinator.ui.execute(t2);
            if (t2.third == null) // Cancel
                return;
            drive = Path.of(t2.third);
            otherDrive = true;
        }

        Path conflict = null; // path of the database with the chosen name
        String s;
        while (true) { // until the name is a unique value
            SearchTag t3 = new SearchTag();
            t3.name = UiStrings.enterDbNameTitle;
            t3.includes = new String[] { UiStrings.nameLabel };
            t3.excludes = new String[] { "" };
            t3.mode = Width.NARROW;
            coordinator.ui.execute(t3);
            if (t3.values == null) // Cancel
                return;
            s = t3.values[0].trim();
            if (s.isEmpty() || !s.equals(FileNames.sanitizeDefault(s))) { // wrong database name?
                coordinator.controller.showError(Utils.formatQuoted(UiStrings.wrongDbNameMessage, s));
                continue;
            }
            Path dir;
            if (otherDrive) {
                dir = drive;
            } else {
                dir = null;
            }
            conflict = findDatabasePath(s, dir);
            if (conflict != null) // the name is used?
                coordinator.controller.showError(String.format(UiStrings.dbNameUsedMessage, conflict));
            else
                break;
        }

        coordinator.logger.info("New database: drive = " + drive + ", name = " + s);
        coordinator.openDatabase(drive, s, true);
    }

    private Path findDatabasePath(String name, Path otherDriveDir) {
        List<Path> drives = coordinator.listKnownDatabases().stream().map(t -> t.first)
                .collect(Collectors.toCollection(ArrayList::new));
        List<Path> drives2 = VolumeLocator.listRoots(otherDriveDir);
        drives.addAll(drives2);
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
