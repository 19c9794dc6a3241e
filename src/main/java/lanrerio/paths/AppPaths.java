/*
 * Works out where the application's resource files live: under the working directory when running
 * from an IDE, otherwise inside the installed application, whose layout depends on the OS. The
 * root directory is a separate static slot that callers set and read, and the path methods here do
 * not use it.
 */
package lanrerio.paths;

import java.nio.file.Path;
import lanrerio.util.Platform;

public class AppPaths {

    private static Path rootDir = null;
    private static Path resourcesPath = Path.of("bin/resources");

    public static void setRootDir(Path aRootDir) {
        rootDir = aRootDir;
    }

    public static Path getRootDir() {
        return rootDir;
    }

    public static Path getResourcesPath() {
        // In the IDE case a working directory W gives W/bin/resources. Otherwise the per-OS
        // install folder itself is returned, with nothing appended.
        if (AppLocator.isRunningInIde())
            return Platform.getWorkingDir().resolve(resourcesPath);
        return getAppInstallDir();
    }

    private static Path getAppInstallDir() {
        Path rt = AppLocator.locateAppPath();
        switch (Platform.getOs()){
            case WINDOWS: return rt.resolve("app");
            case MAC:     return rt.resolve("Contents/app");
            case LINUX:   return rt.resolve("lib/app");
            default: throw new IllegalArgumentException();
        }
    }

    public static Path getAppIconsPath() {
        return getResourcesPath().resolve("app_icons");
    }

}
