package lanrerio.paths;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Wrappers over java.nio.file.Files that throw UncheckedIOException instead of IOException.
 */
public class FileOps {

    public static boolean exists(Path path) {
        return Files.exists(path);
    }

    public static boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    public static boolean isWritable(Path path) {
        return Files.isWritable(path);
    }

    // a volume root that can be read now (a drive without a medium can't)
    public static boolean isAccessible(Path root) {
        try {
            Files.getFileStore(root);
            return Files.isReadable(root);
        } catch (IOException e) {
            return false;
        }
    }

    // an entry of /Volumes that is the boot volume, i.e. leads to "/"
    public static boolean isBootVolume(Path path) {
        try {
            return path.toRealPath().equals(path.getRoot());
        } catch (IOException e) {
            return false;
        }
    }

    public static void createDirectories(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void create(Path path) {
        try {
            Files.createFile(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // deletes a file, or a folder with its content
    public static void delete(Path path) {
        try {
            if (Files.isDirectory(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                try (Stream<Path> s = Files.walk(path)) {
                    for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                        Files.delete(p);
                }
            } else {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void deleteRecursively(Path path) {
        if (Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS))
            delete(path);
    }

    public static String readString(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeString(Path path, String s) {
        try {
            Files.writeString(path, s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<String> readLines(InputStream in) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return r.lines().collect(Collectors.toCollection(ArrayList::new));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static InputStream openInputStream(Path path) {
        try {
            return Files.newInputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Stream<Path> list(Path dir) {
        try {
            return Files.list(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<Path> listChildren(Path dir) {
        try (Stream<Path> s = list(dir)) {
            return s.collect(Collectors.toCollection(ArrayList::new));
        }
    }

    public static List<Path> listFiles(Path dir) {
        return listChildren(dir);
    }

    public static List<Path> listMatching(Path dir, String glob) {
        List<Path> result = new ArrayList<>();
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, glob)) {
            for (Path p : s)
                result.add(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    // copies a file, or a folder with its content
    public static void copy(Path source, Path target, CopyOption... options) {
        try {
            if (Files.isDirectory(source)) {
                try (Stream<Path> s = Files.walk(source)) {
                    for (Path p : s.collect(Collectors.toList())) {
                        Path t = target.resolve(source.relativize(p).toString());
                        if (!Files.isDirectory(p) || !Files.isDirectory(t))
                            Files.copy(p, t, options);
                    }
                }
            } else {
                Files.copy(source, target, options);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void copyFile(Path source, Path target, CopyOption... options) {
        copy(source, target, options);
    }

    public static <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type) {
        try {
            return Files.readAttributes(path, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void hideFile(Path path) {
        try {
            Files.setAttribute(path, "dos:hidden", true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
