package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.Collection;

class ChangeNotifier implements lanrerio.tags.sort.DriveChangeListener {

    final CoreTags owner;

    ChangeNotifier(CoreTags coreTags) {
        owner = coreTags;
    }

    @Override
    public void setPathEnabled(int i, boolean flag) {
        var ftag = new lanrerio.tags.model.FlagTag();
        ftag.count = i;
        ftag.active = flag;
        owner.output.execute(ftag);
    }

    @Override
    public void removePaths(Collection<Path> list) {

    }
}
