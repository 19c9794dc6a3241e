/*
 * Static helpers that return a file's size, its embedded metadata date or its earliest filesystem
 * time, each as a Long that is null when the value can't be obtained. Size and time lookups go
 * through readAttributes, which turns any exception into null.
 */
package lanrerio.tags.sort;

import com.drew.metadata.Metadata;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

import lanrerio.paths.FileOps;
import lanrerio.paths.ImageMetadataReader;

public class FileDates {

  public static Long getFileSize(Path path)
  {
    BasicFileAttributes attrs = readAttributes(path);
    return attrs != null ? attrs.size() : null;
  }

  public static Long getMetadataDate(Path path)
  {
    Metadata meta = ImageMetadataReader.readMetadata(path);
    if (meta == null) {
      return null;
    }
    Date date = ImageMetadataReader.readDate(meta);
    // Milliseconds since the epoch, or null when the metadata carries no date.
    return date != null ? date.getTime() : null;
  }

  public static Long getEarliestTime(Path path)
  {
    BasicFileAttributes attrs = readAttributes(path);
    if (attrs == null) {
      return null;
    }

    // Example: a creation time of 5000 ms and a modification time of 3000 ms give 3000.
    long ct = attrs.creationTime().toMillis();
    long mt = attrs.lastModifiedTime().toMillis();

    return Math.min(ct, mt);
  }

  /**
   * Any exception from FileOps.readAttributes comes back as null, so callers can't tell a missing
   * file from another failure.
   */
  private static BasicFileAttributes readAttributes(Path path)
  {
    try {
      return FileOps.readAttributes(path, BasicFileAttributes.class);
    }
    catch (Exception e) {
      return null;
    }
  }
}
