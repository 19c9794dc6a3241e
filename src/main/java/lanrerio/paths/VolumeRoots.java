package lanrerio.paths;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import lanrerio.util.Platform;

/**
 * Volume roots: drives on Windows, "/" and /Volumes/<v> on mac, "/" and /media/<user>/<v> on linux.
 */
public class VolumeRoots {

    public static Iterable<Path> roots() {
        if (Platform.isWindows())
            return FileSystems.getDefault().getRootDirectories();
        List<Path> result = new ArrayList<>();
        result.add(Path.of("/"));
        Path volumes = volumesDir();
        if (volumes != null && Files.isDirectory(volumes) && Files.isReadable(volumes)) {
            for (Path p : FileOps.listChildren(volumes))
                if (!FileOps.isBootVolume(p))
                    result.add(p);
        }
        return result;
    }

    public static Path rootOf(Path path) {
        path = path.toAbsolutePath();
        if (Platform.isWindows())
            return path.getRoot();
        Path volumes = volumesDir();
        if (volumes != null && path.startsWith(volumes) && path.getNameCount() > volumes.getNameCount())
            return volumes.resolve(path.getName(volumes.getNameCount()));
        return path.getRoot();
    }

    // the system volume holding the user home
    public static boolean isSpecialRoot(Path root) {
        return root.equals(rootOf(Platform.getUserHome()));
    }

    private static Path volumesDir() {
        if (Platform.isMac())
            return Path.of("/Volumes");
        if (Platform.isLinux())
            return Path.of("/media", Platform.getUserName());
        return null;
    }
}
