/*
 * Maps integer drive ids to volume root paths found under a common root. A volume may hold a small
 * JSON drive file storing its id; reload scans every root that VolumeLocator lists, reads those
 * files and records the unreadable ones as scan errors rather than stopping. idFor and getDriveId
 * reuse a known id, or else read an existing drive file or write one with a fresh random id. load
 * must run first, since it sets the database name and root and builds pathsById. allocateFilesDir
 * and resolveFile place files in numbered folders under a drive's files directory.
 */
package lanrerio.tags.sort;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lanrerio.paths.FileOps;
import lanrerio.tags.AppPaths;
import lanrerio.tags.VolumeLocator;
import lanrerio.util.Pair;

public class DriveRegistry
  implements DriveIndex
{
  /**
   * Cap on files per numbered folder, 300 by default; canUseName rejects a folder once one more
   * file would exceed it.
   */
  private int maxFiles;
  private Gson gson;
  private Random random;
  private String databaseName;

  private Path root;

  /**
   * Rebuilt by each reload and extended by idFor; it is null until load has run.
   */
  private Map<Integer, Path> pathsById;
  private List<Pair<Path, DriveLoadException>> scanErrors;

  public DriveRegistry()
  {
    this.gson = new Gson();
    this.random = new Random();

    setMaxFiles(300);
  }

  /**
   * Newest drive file version this code reads: readMetaId refuses higher versions, and writeMeta
   * stamps this value.
   */
  int version()
  {
    return 1;
  }

  public void setMaxFiles(int maxFiles)
  {
    this.maxFiles = maxFiles;
  }

  public void load(String databaseName, Path root)
  {
    this.databaseName = databaseName;
    this.root = root;

    reload();
  }

  public Path getRoot()
  {
    return root;
  }

  /**
   * Starts from fresh maps, so ids that idFor added are dropped unless their drive file is found
   * again. A root that fails to load doesn't stop the scan of the others.
   */
  public void reload()
  {
    pathsById = new HashMap<>();
    scanErrors = new ArrayList<>();

    List<Path> paths = VolumeLocator.listRoots(root);
    for (Path path : paths) {
      try {
        Integer id = readDriveId(path);
        // A root with no drive file stays unregistered until idFor is called on it.
        if (id != null) {
          pathsById.put(id, path);
        }
      } catch (DriveLoadException e) {
        scanErrors.add(new Pair<>(path, e));
      }
    }
  }

  /**
   * Returns null when the drive file is absent, or else the stored id; read and parse failures
   * become a DriveLoadException that names the volume root rather than the file.
   */
  private Integer readDriveId(Path path)
  {
    Path driveFile = AppPaths.resolveDriveFile(path, databaseName);

    if (!FileOps.exists(driveFile)) {
      return null;
    }

    try {
      return readMetaId(driveFile);
    } catch (UncheckedIOException e) {
      throw new DriveLoadException(e, path, DriveLoadError.IO);
    } catch (JsonSyntaxException e) {
      throw new DriveLoadException(e, path, DriveLoadError.JSON);
    } catch (DriveLoadException e) {
      // readMetaId's VERSION error names the file, so it is rewrapped here with the volume root as
      // its path.
      throw new DriveLoadException(e, path, DriveLoadError.VERSION);
    }
  }

  private int readMetaId(Path driveFile)
  {
    String json = FileOps.readString(driveFile);
    DriveMetadata meta = gson.fromJson(json, DriveMetadata.class);
    // Gson returns null for empty input, so an empty drive file is reported as a JSON error.
    if (meta == null) {
      throw new JsonSyntaxException("Empty drive file");
    }
    // Example: a file with version 2 is refused while version() is 1; versions 0 and 1 are
    // accepted.
    if (meta.version > version()) {
      throw new DriveLoadException(driveFile, DriveLoadError.VERSION);
    }

    return meta.id;
  }

  public List<Integer> getDriveIds()
  {
    return new ArrayList<>(pathsById.keySet());
  }

  public List<Pair<Path, DriveLoadException>> getScanErrors()
  {
    return new ArrayList<>(scanErrors);
  }

  public Path getPath(int driveId)
  {
    return pathsById.get(driveId);
  }

  /**
   * Reduces subPath to its root with VolumeLocator.commonRoot against the registry root, then
   * finds or creates the id for that root.
   */
  public int getDriveId(Path subPath)
  {
    Path path = VolumeLocator.commonRoot(root, subPath);
    return idFor(path);
  }

  /**
   * Searches linearly first; if the path is unknown, createDriveId reads an existing drive file or
   * writes a new one, and the result is cached in pathsById.
   */
  public int idFor(Path path)
  {
    Integer result = findIdByPath(path);
    if (result != null) {
      return result;
    } else {
      result = createDriveId(path);
      pathsById.put(result, path);
      return result;
    }
  }

  /**
   * Uses Path.equals, which compares the path text, so two different spellings of the same folder
   * don't match.
   */
  private Integer findIdByPath(Path path)
  {
    for (var entry : pathsById.entrySet()) {
      Path mapPath = entry.getValue();
      if (mapPath.equals(path)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * An id from a drive file already on disk is returned first. Otherwise it creates the user
   * directory and writes a drive file with a new random id; the id is not added to pathsById here,
   * which idFor does.
   */
  public int createDriveId(Path path)
  {
    Integer result = readDriveId(path);
    if (result != null) {
      return result;
    }

    try {
      Path userPath = AppPaths.resolveUserDir(path, databaseName);
      FileOps.createDirectories(userPath);

      result = newRandomId();
      Path driveFile = AppPaths.resolveDriveFile(path, databaseName);
      writeMeta(driveFile, result);
      return result;
    } catch (UncheckedIOException e) {
      throw new DriveLoadException(e, path, DriveLoadError.IO);
    }
  }

  /**
   * Draws from 0 to Integer.MAX_VALUE - 1, so ids are never negative; it gives up after 10 draws
   * that all hit ids in pathsById.
   */
  private int newRandomId()
  {
    for (int i = 0; i < 10; i++) {
      int id = random.nextInt(Integer.MAX_VALUE);
      if (!pathsById.containsKey(id)) {
        return id;
      }
    }
    throw new RuntimeException("Can't generate drive id");
  }

  private void writeMeta(Path driveFile, int id)
  {
    // owner is transient, so only version and id reach the JSON, for example
    // {"version":1,"id":42}.
    DriveMetadata drive = new DriveMetadata(this, version(), id);
    String json = gson.toJson(drive);
    FileOps.writeString(driveFile, json);
  }

  // a files directory name, when given, takes precedence over the sub path
  public Path resolveFile(int driveId, String subPath, String filesDirName,
    String fileName)
  {
    // An unknown drive id gives null rather than an exception.
    Path drivePath = getPath(driveId);
    if (drivePath == null) {
      return null;
    }

    // Example: with filesDirName "3" and fileName "x.jpg", the result is the drive's files
    // directory plus 3/x.jpg, and subPath is ignored.
    if (filesDirName != null) {
      Path dir = folderFor(drivePath, filesDirName);
      return dir.resolve(fileName);
    }

    // normalize removes . and .. segments: subPath "sub/.." with "x.jpg" becomes x.jpg directly
    // under the drive root.
    return drivePath.resolve(subPath)
      .resolve(fileName)
      .normalize();
  }

  private Path folderFor(Path drivePath, String filesDirName)
  {
    Path filesPath = AppPaths.resolveFilesDir(drivePath, databaseName);
    return filesPath.resolve(filesDirName);
  }

  /**
   * Tries folders "1" through "1000" in order, creating each before checking it, and returns the
   * first one with room and no case-insensitive name clash. Example: with maxFiles 300 and 300
   * files in folder 1, folder 2 is tried next.
   */
  public String allocateFilesDir(int driveId, String fileName)
  {
    Path drivePath = getPath(driveId);

    try {
      for (int i = 0; i < 1000; i++) {
        String filesDirName = String.valueOf(i + 1);

        Path dir = folderFor(drivePath, filesDirName);
        FileOps.createDirectories(dir);

        if (canUseName(drivePath, fileName, filesDirName)) {
          return filesDirName;
        }
      }
    } catch (UncheckedIOException e) {
      throw new DriveIdException(e, drivePath, DriveIdError.IO);
    }

    throw new DriveIdException(drivePath, DriveIdError.TOO_MANY_FILES);
  }

  private boolean canUseName(Path drivePath, String fileName, String filesDirName)
  {
    Path dir = folderFor(drivePath, filesDirName);

    List<Path> files = FileOps.listFiles(dir);
    // Example: with maxFiles 300, 299 existing files gives 300 and is allowed; 300 existing files
    // gives 301 and is rejected.
    if (files.size() + 1 > maxFiles) {
      return false;
    }

    return !containsName(files, fileName);
  }

  private boolean containsName(List<Path> files, String fileName)
  {
    // Both sides are lowercased with the default locale, so names that differ only in case count
    // as a clash.
    fileName = fileName.toLowerCase();

    for (Path p : files) {
      p = p.getFileName();
      String s = p.toString();
      s = s.toLowerCase();
      if (s.equals(fileName)) {
        return true;
      }
    }
    return false;
  }
}
