package lanrerio.paths;

import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;

/**
 * Reads image metadata through metadata-extractor.
 */
public class ImageMetadataReader {

    // null for a file that isn't a readable image
    public static Metadata readMetadata(Path path) {
        try {
            return com.drew.imaging.ImageMetadataReader.readMetadata(path.toFile());
        } catch (ImageProcessingException | IOException | RuntimeException e) {
            return null;
        }
    }

    // the EXIF date the picture was taken, or null
    public static Date readDate(Metadata metadata) {
        ExifSubIFDDirectory dir = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
        return dir != null ? dir.getDateOriginal() : null;
    }
}
