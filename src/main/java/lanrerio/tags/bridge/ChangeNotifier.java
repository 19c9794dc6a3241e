package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Passes drive change events on to owner.output.
 */
class ChangeNotifier implements lanrerio.tags.sort.DriveChangeListener {

    final CoreTags owner;

    ChangeNotifier(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public void setPathEnabled(int driveId, boolean enabled) {
        var ftag = new lanrerio.tags.model.FlagTag();
        ftag.driveId = driveId;
        ftag.enabled = enabled;
        // also called by file batches on a worker thread: the view redraws on the UI thread
        owner.output.post(() -> owner.output.execute(ftag));
    }

    @Override
    public void removePaths(Collection<Path> list) {

    }
}
