package lanrerio.paths;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Moves files and folders, across volumes too.
 */
public class FileCopier {

    /**
     * Returns null when moved, or the source when it was copied but could not be deleted.
     * Throws UncheckedIOException when the copy fails.
     */
    public static Path move(Path source, Path target) {
        try {
            Files.move(source, target);
            return null;
        } catch (IOException e) {
            if (Files.exists(target) || !Files.exists(source))
                throw new UncheckedIOException(e);
        }
        // another volume: copy, then delete the source
        try {
            FileOps.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (UncheckedIOException e) {
            try {
                FileOps.deleteRecursively(target);
            } catch (UncheckedIOException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
        try {
            FileOps.delete(source);
            return null;
        } catch (UncheckedIOException e) {
            return source;
        }
    }
}
