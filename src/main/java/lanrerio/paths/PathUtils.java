/*
 * Static helpers for java.nio paths. They split a path into name elements, convert collections
 * between strings and paths, and inspect the last name element through FileNameUtils. They also
 * test ancestry and switch slash direction on Windows. No method keeps state.
 */
package lanrerio.paths;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;
import lanrerio.util.Platform;

public class PathUtils {

    /**
     * The root component is dropped because getName indexes only name elements, so /a/b/c becomes
     * [a, b, c].
     */
    public static Path[] splitPath(Path path) {
        Path[] arr = new Path[path.getNameCount()];
        for (int i = 0; i < arr.length; i++)
            arr[i] = path.getName(i);
        return arr;
    }

    public static ArrayList<String> toStrings(Collection<Path> paths) {
        // Both conversions return a new mutable ArrayList in the collection's iteration order.
        return paths.stream().map(p -> p.toString())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static ArrayList<Path> toPaths(Collection<String> paths) {
        return paths.stream().map(s -> Paths.get(s))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static String getFileNameString(Path path) {
        // The path must end in a name element, because getFileName gives null for a bare root.
        return path.getFileName().toString();
    }

    public static String getNormalizedFileName(Path path) {
        return FileNameUtils.normalize(getFileNameString(path));
    }

    public static boolean fileNameMatches(Path path, String re) {
        return FileNameUtils.matches(getFileNameString(path), re);
    }

    public static boolean fileNameMatchesAny(Path path, String[] res) {
        return FileNameUtils.matchesAny(getFileNameString(path), res);
    }

    public static String getFileNameKey(Path path) {
        return FileNameUtils.toKey(getFileNameString(path));
    }

    public static boolean isProperDescendant(Path root, Path subdir) {
        // startsWith compares whole name elements, so /a/bc is not under /a/b. A path equal to
        // root gives false.
        return subdir.startsWith(root) && !subdir.equals(root);
    }

    public static Path resolveInto(Path fromDir, Path toDir) {
        // Takes the last element of fromDir and places it under toDir, so /x/src into /y gives
        // /y/src.
        return toDir.resolve(fromDir.getFileName());
    }

    public static String toForwardSlashes(String path) {
        // The pattern is an escaped backslash, so each single backslash becomes a slash. On other
        // platforms the string is returned unchanged.
        return Platform.isWindows() ? path.replaceAll("\\\\", "/") : path;
    }

    public static String toBackslashes(String path) {
        // In a replaceAll replacement, a backslash escapes the next character, so the doubled
        // backslash inserts one literal backslash for each slash.
        return Platform.isWindows() ? path.replaceAll("/", "\\\\") : path;
    }

}
