/*
 * Opens URLs and files, runs executables and reveals files in the system file browser, with the
 * mechanism chosen per operating system from Platform.getOs. Windows and macOS mostly go through
 * the java.awt.Desktop API, while Linux starts external processes such as xdg-open, nautilus or
 * dolphin. Every method that takes a Path first checks that it exists and throws
 * NoSuchFileException otherwise. On Linux the default directory handler is asked for through
 * xdg-mime once, and the result is cached in a static field for later revealInFolder calls.
 */
package lanrerio.util;

import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

public class FileOpener {

    /**
     * URISyntaxException can only come from the Desktop branches; on Linux the string goes to
     * xdg-open unparsed, and the started process is neither awaited nor checked.
     */
    public static void openUrl(String url) throws IOException, URISyntaxException {
        switch (Platform.getOs()) {
        case WINDOWS:
            Desktop.getDesktop().browse(new URI(url));
            break;

        case MAC:
            Desktop.getDesktop().browse(new URI(url));
            break;

        case LINUX:
            new ProcessBuilder("xdg-open", url).start();
            break;

        default:
            break;
        }
    }

    /**
     * The decision rests on PathUtils.fileNameMatchesAny with a different list of names per OS.
     */
    public static boolean isExecutable(Path path) {
        switch (Platform.getOs()) {
            case WINDOWS : return PathUtils.fileNameMatchesAny(path, new String[]{"exe", "bat", "lnk"});
            case MAC : return PathUtils.fileNameMatchesAny(path, new String[]{"app", "command"});
            case LINUX : return PathUtils.fileNameMatchesAny(path, new String[]{"exe", "sh"});
        }
        // Every OperatingSystem constant has a case above, so this throw is reached only if a new
        // constant is added.
        throw new IllegalArgumentException();
    }

    public static void runExecutable(Path path) throws IOException {
        checkExists(path);

        switch (Platform.getOs()) {
        case WINDOWS:
            Desktop.getDesktop().open(path.toFile());
            break;

        case MAC:
            Desktop.getDesktop().open(path.toFile());
            break;

        case LINUX:
            // Runtime.exec with a one-element array runs the file itself without a shell, so it
            // needs execute permission on the file.
            Runtime.getRuntime().exec(new String[]{path.toString()});
            break;

        default:
            break;
        }
    }

    private static void checkExists(Path path) throws NoSuchFileException {
        if (!FileOps.exists(path)) throw new NoSuchFileException(path.toString());
    }

    public static void openWithDefault(Path path) throws IOException {
        checkExists(path);
        // Linux uses xdg-open rather than Desktop.open.
        if (Platform.isLinux()) {
            new ProcessBuilder("xdg-open", path.toString()).start();
            return;
        }
        Desktop.getDesktop().open(path.toFile());
    }

    public static void revealInFolder(Path path) throws IOException {
        checkExists(path);

        switch (Platform.getOs()) {
        case WINDOWS:
            // Explorer takes the "/select," switch followed by the path, and opens the parent
            // folder with the file selected.
            new ProcessBuilder("explorer.exe", "/select,", path.toString()).start();
            break;

        case MAC:
            Desktop.getDesktop().browseFileDirectory(path.toFile());
            break;

        case LINUX:
            // Detection may throw UnknownFileManagerException, an IOException, which then
            // propagates out of revealInFolder.
            var manager = detectFileManager();
            if (manager == FileManager.NAUTILUS) {
                new ProcessBuilder("nautilus", "-s", path.toString()).start();
            }
            else if (manager == FileManager.DOLPHIN) {
                new ProcessBuilder("dolphin", "--select", path.toString()).start();
            }
            break;

        default:
            break;
        }
    }

    /**
     * The answer is cached in the static fileManager only after a successful match; a failed
     * detection leaves it null, so the next call queries xdg-mime again. Matching is a
     * case-insensitive substring test on the first output line, e.g. "org.gnome.Nautilus.desktop"
     * lowercases to text containing "nautilus".
     */
    private static FileManager detectFileManager() throws IOException {
        if (fileManager == null) {
            // Empty xdg-mime output arrives as null and becomes "", which falls through to the
            // exception branch.
            var defaultManager = Utils.nullToEmpty(queryDefaultFileManager()).toLowerCase();
            if (defaultManager.contains("nautilus")) {
                fileManager = FileManager.NAUTILUS;
            }
            else if (defaultManager.contains("dolphin")) {
                fileManager = FileManager.DOLPHIN;
            }
            else {
                throw new UnknownFileManagerException(defaultManager);
            }
        }
        return fileManager;
    }

    private static FileManager fileManager = null;

    private static String queryDefaultFileManager() throws IOException {
        // Only the first line of the command's output is used; no output yields null.
        var lines = FileOps.readLines(new ProcessBuilder("xdg-mime", "query", "default", "inode/directory").start().getInputStream());
        if (!lines.isEmpty()) {
            return lines.get(0);
        }
        return null;
    }
}
