package lanrerio.paths;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds where the application runs from: the root of its installed (jpackage) image, or the build.
 */
public class AppLocator {

    // the image root (the jar is in <root>/app, <root>/Contents/app or <root>/lib/app), or null when not installed
    public static Path locateAppPath() {
        Path code = codePath();
        if (code == null || Files.isDirectory(code))
            return null;
        Path appDir = code.getParent();
        if (appDir == null || appDir.getFileName() == null || !appDir.getFileName().toString().equals("app"))
            return null;
        Path root = appDir.getParent();
        if (root != null && root.getFileName() != null) {
            String name = root.getFileName().toString();
            if (name.equals("lib") || name.equals("Contents"))
                root = root.getParent();
        }
        return root;
    }

    // run from the build (classes in a folder, or a jar outside an installed image)
    public static boolean isRunningInIde() {
        return locateAppPath() == null;
    }

    private static Path codePath() {
        try {
            var source = AppLocator.class.getProtectionDomain().getCodeSource();
            return source != null ? Path.of(source.getLocation().toURI()) : null;
        } catch (URISyntaxException | SecurityException e) {
            return null;
        }
    }
}
