package lanrerio.tags.sort;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drive ids in drive.json and the allocation of vault folders Files/<n>.
class DriveRegistryTest {

  @TempDir
  static Path home;

  @TempDir
  Path root;

  @BeforeAll
  static void setHome() {
    System.setProperty("user.home", home.toString());
  }

  private DriveRegistry load() {
    DriveRegistry r = new DriveRegistry();
    r.setMaxFiles(2);
    r.load("db", root);
    return r;
  }

  @Test
  void allocatesVaultFolders() throws IOException {
    DriveRegistry r = load();
    int drive = r.idFor(root);
    Path files = root.resolve("Tags4info/db/Files");

    assertEquals("1", r.allocateFilesDir(drive, "a.txt"));
    Files.createFile(files.resolve("1/a.txt"));
    assertEquals("2", r.allocateFilesDir(drive, "A.TXT"), "a name taken in any case goes to the next folder");
    assertEquals("1", r.allocateFilesDir(drive, "b.txt"));
    Files.createFile(files.resolve("1/b.txt"));
    assertEquals("2", r.allocateFilesDir(drive, "c.txt"), "a full folder is skipped");
    assertEquals(files.resolve("2/c.txt"), r.resolveFile(drive, "ignored", "2", "c.txt"));
    assertEquals(root.resolve("x/c.txt"), r.resolveFile(drive, "x", null, "c.txt"));
  }

  @Test
  void keepsDriveIdsInDriveJson() throws IOException {
    int drive = load().idFor(root);
    assertEquals(drive, load().idFor(root), "the id is read back, not made again");
    assertEquals(root, load().getPath(drive));

    Path driveFile = root.resolve("Tags4info/db/drive.json");
    Files.writeString(driveFile, "{\"version\":1,\"uid\":7}");
    assertEquals(root, load().getPath(7));

    Files.writeString(driveFile, "{\"version\":2,\"id\":7}");
    DriveRegistry newer = load();
    assertNull(newer.getPath(7));
    assertEquals(DriveLoadError.VERSION, newer.getScanErrors().get(0).second.errorKind);

    Files.writeString(driveFile, "{");
    assertEquals(DriveLoadError.JSON, load().getScanErrors().get(0).second.errorKind);
    Files.writeString(driveFile, "");
    assertEquals(DriveLoadError.JSON, load().getScanErrors().get(0).second.errorKind, "an empty file is an error of that drive");
  }
}
