/*
 * Keeps an open tag database (a TagTree) together with the files its items point to on disk, and
 * makes every edit check writability first and then record a history action. File items are
 * resolved to paths through a DriveRegistry, and the results are kept in a per-item cache of path,
 * size and metadata date. Methods that move, copy, import or delete files run their per-item work
 * through runBatch, where an ErrorPolicy decides whether to retry, skip or abort. Undo and redo
 * work out the disk moves from history snapshots before the database state changes. The listener
 * must be set before any edit, since invalidation and saving report to it.
 */
package lanrerio.tags.sort;

import java.awt.Desktop;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lanrerio.paths.FileCopier;
import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;
import lanrerio.tags.AppPaths;
import lanrerio.tags.DevFlags;
import lanrerio.tags.FileItem;
import lanrerio.tags.FileNames;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.ItemType;
import lanrerio.tags.LinkItem;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.tags.TagQuery;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.bridge.Callback;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.ItemAction;
import lanrerio.tags.sync.ItemSearch;
import lanrerio.tags.sync.ItemUpdate;
import lanrerio.tags.sync.SyncPayload;
import lanrerio.tags.sync.TagSnapshot;
import lanrerio.tags.sync.TagTree;
import lanrerio.tags.sync.Workspace;
import lanrerio.util.IntTree;
import lanrerio.util.Pair;
import lanrerio.util.Utils;

public class TagManager implements TagSession {

  /**
   * Set from the root given to openDatabase.
   */
  private Path basePath;

  private TagTree database;

  /**
   * Maps drive ids to root paths and turns a drive, path, folder and name into a concrete file
   * path; it is rebuilt on every open.
   */
  private DriveRegistry pathResolver;

  // In-memory cache
  private boolean valid;
  /**
   * Holds one PathDateFilter per file item, keyed by the item's driveId; closeDatabase replaces it
   * with an empty map, and computeValidity fills in any file item missing from it.
   */
  private DriveItemMap cache;
  /**
   * Told about each invalidated item and about the cached paths on save; it is dereferenced
   * without a null check, so setListener must come before any call that edits items.
   */
  private DriveChangeListener listener = null;

  /**
   * Null until setSortOrder is called; listItems then keeps database order.
   */
  private BaseComparator sorter;

  /**
   * Lazily built sorted copy of all items; every change sets it to null so that the next listItems
   * call rebuilds and re-sorts it.
   */
  private List<Item> sortedItems;
  private boolean loaded = false;

  {
    // Runs before any constructor body, so a new manager starts closed with an empty cache instead
    // of a null one.
    closeDatabase();
  }

  public void setListener(DriveChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void openDatabase(Path rootPath, String databaseName, Path extraRoot, String author) {
    // Reopening drops the old cache and sort state first, so stale entries from the previous
    // database cannot survive.
    if (loaded) {
      closeDatabase();
    }
    this.basePath = rootPath;

    this.database = new TagTree();
    this.database.setAuthor(author);

    Path subDir = AppPaths.resolveDatabaseDir(rootPath, databaseName);
    this.database.setPath(subDir);
    this.database.load();

    this.pathResolver = new DriveRegistry();
    this.pathResolver.load(databaseName, extraRoot);

    // The cache is empty at this point, so this resolves and caches every file item of the freshly
    // loaded database.
    valid = computeValidity();

    loaded = true;
  }

  /**
   * Caches only file items that have no cache entry yet and returns false if any of them resolves
   * to no path. Items already cached are not checked again. For example, with items on drives 1
   * and 7 where only drive 1 is registered, the drive 7 item gets a null path and the result is
   * false.
   */
  private boolean computeValidity() {
    boolean result = true;
    for (Item item : database.getItems()) {
      // The && chain means cacheFileItem runs only for uncached items, and its result matters only
      // there.
      if (item.isFile() && !cache.hasItem(item.driveId) && !cacheFileItem(item.asFile())) {
        result = false;
      }
    }

    return result;
  }

  /**
   * Always stores an entry, even when the path is null, so later cache lookups for this id find
   * something. Size and metadata date are filled in only when the resolved path exists on disk, so
   * a path that resolves to a missing file has a path but no size.
   */
  private boolean cacheFileItem(FileItem file) {
    Path filePath = resolveItemPath(file);
    PathDateFilter info = new PathDateFilter().withPath(filePath);
    if (filePath != null && FileOps.exists(filePath)) {
      info = info
          .withSize(FileDates.getFileSize(filePath))
          .withMetadataDate(FileDates.getMetadataDate(filePath))
      ;
    }

    cache.putItem(file.driveId, info);
    // A path that resolves but does not exist still counts as found here; only a path that fails
    // to resolve makes the item count as missing.
    return filePath != null;
  }

  /**
   * Removing the entry forces computeValidity to resolve the item again; the flag is passed on to
   * the listener unchanged.
   */
  private void invalidateItem(int fileId, boolean invalid) {
    cache.removeItem(fileId);
    listener.setPathEnabled(fileId, invalid);
  }

  /**
   * Assumes the item has a cache entry; computeValidity and the open step create entries for all
   * file items.
   */
  private Path getCachedPath(int fileId) {
    PathDateFilter info = cache.getItem(fileId);
    return info.path;
  }

  private Path resolveItemPath(FileItem item) {
    return pathResolver.resolveFile(item.getEffectiveDrive(), item.path, item.folder, item.getDisplayName());
  }

  @Override
  public Path getRoot() {
    return pathResolver.getRoot();
  }

  @Override
  public void closeDatabase() {
    // Only the in-memory state is reset; the database and pathResolver references stay in place
    // until the next open replaces them.
    loaded = false;

    this.cache = new DriveItemMap();

    this.sorter = null;
    this.sortedItems = null;
  }

  @Override
  public boolean isDatabaseOpen() {
    return loaded;
  }

  @Override
  public Workspace getWorkspace() {
    return database;
  }

  /**
   * Finds file items whose cached "has a path" state no longer matches whether their effective
   * drive is registered. For example, an item cached with a path on drive 4 is dropped once drive
   * 4 disappears, and so is an item cached with a null path once its drive comes back. Only the
   * dropped items are re-resolved.
   */
  @Override
  public boolean rescanDrives() {
    pathResolver.reload();

    // Copied into a HashSet so that the per-item contains check stays cheap.
    Set<Integer> validIds = new HashSet<>(pathResolver.getDriveIds());

    boolean changed = false;
    for (Item item : database.getItems()) {
      if (item.isFile()) {
        FileItem fileItem = item.asFile();
        // Reads cache.getItem directly, so every file item is expected to have an entry at this
        // point.
        if ((cache.getItem(fileItem.driveId).path != null) != validIds.contains(fileItem.getEffectiveDrive())) {
          invalidateItem(fileItem.driveId, false);
          changed = true;
        }
      }
    }

    if (changed) {
      // Re-resolves exactly the items dropped above, because those are the only ones now missing
      // from the cache.
      this.valid = computeValidity();
    }

    // Cleared even when nothing changed, because the sort order may depend on resolved paths.
    sortedItems = null;
    return changed;
  }

  @Override
  public List<Pair<Path, DriveLoadException>> getLoadErrors() {
    return pathResolver.getScanErrors();
  }

  @Override
  public boolean allDrivesFound() {
    return valid;
  }

  public Path getFolderPath(int folderId) {
    return pathResolver.getPath(folderId);
  }

  @Override
  public IntTree<TagInfo> getTagTree() {
    return database.getTagIndex();
  }

  @Override
  public <T extends Item> T getItemAt(int itemId) {
    return database.getItem(itemId);
  }

  @Override
  public List<Item> listItems(TagQuery query, ItemFilter filter) {
    // The sorted copy is shared by all calls until a change clears it; filtering works on that
    // copy, so results come out in sort order.
    if (sortedItems == null) {
      sortedItems = new ArrayList<>(database.getItems());
      if (sorter != null) {
        Collections.sort(sortedItems, sorter);
      }
    }

    // With no conditions and an empty filter, a read-only view of the shared list is returned, not
    // a copy.
    if (query.conditions.isEmpty() && filter.isEmpty()) {
      return Collections.unmodifiableList(sortedItems);
    }

    return ItemSearch.filterItems(sortedItems, database.getTagIndex(), query, filter);
  }

  @Override
  public int getCount() {
    return database.getItemCount();
  }

  @Override
  public PathDateFilter getItemInfo(int itemId) {
    return cache.getItem(itemId);
  }

  /**
   * Returns the linked location, meaning the drive root resolved with the stored relative path.
   * This only works for file items: any other item type causes an IllegalArgumentException.
   */
  @Override
  public Path getItemPath(int itemId) {
    Item item = database.getItem(itemId);
    if (!item.isFile()) {
      throw new IllegalArgumentException();
    }
    FileItem file = item.asFile();

    // Items without a legacy drive, or still holding FileItem.DEFAULT_PATH, have no linked
    // location and give null; an unregistered drive also gives null.
    if (file.legacyDrive != -1 && file.path != FileItem.DEFAULT_PATH) {
      Path drivePath = pathResolver.getPath(file.legacyDrive);
      return drivePath == null ? null : drivePath.resolve(file.path);
    } else {
      return null;
    }
  }

  @Override
  public void setSortOrder(SortOrder order) {
    sorter = createSorter(order);
    sortedItems = null;
  }

  /**
   * Builds the comparator for the key and then sets its direction, so every key supports both
   * ascending and descending order.
   */
  private BaseComparator createSorter(SortOrder order) {
    BaseComparator sorterE = createSorterFor(order.key);

    sorterE.setAscending(order.ascending);
    return sorterE;
  }

  private BaseComparator createSorterFor(SortKey key) {
    // The last three comparators take a DriveSource adapter around this manager, so they can read
    // the manager's data while sorting.
    return switch (key) {
      case NAME -> new NameComparator();
      case DATE_ADDED -> new SizeComparator();
      case DATE_CREATED -> new FileTimeComparator(createDateSource());
      case SIZE -> new MetadataDateComparator(createDateSource());
      case DRIVE -> new PathOrderComparator(createDateSource());
      default -> throw new IllegalArgumentException("Unexpected value: " + key);
    };
  }

  private DriveSource createDateSource() {
    return new DriveSourceAdapter(this);
  }

  @Override
  public TagInfo addTag(int parentId, TagInfo tag) {
    checkWritable();

    TagInfo result = database.addTag(parentId, tag);
    recordChange(HistoryAction.NEW_TAG, false);
    return result;
  }

  /**
   * Checked in this order: an error state in the database, then a head that is no longer current,
   * then a database directory that cannot be written. Only the first failing check is reported as
   * a DriveChangeException.
   */
  private void checkWritable() {
    if (database.isInError()) {
      throw new DriveChangeException(DriveChangeKind.ERROR);
    }
    if (!database.isHeadCurrent()) {
      throw new DriveChangeException(DriveChangeKind.CHANGED);
    }
    if (!FileOps.isWritable(database.getPath())) {
      throw new DriveChangeException(DriveChangeKind.READ_ONLY);
    }
  }

  /**
   * Edits that touched files also push the current set of cached paths to the listener after the
   * action is applied.
   */
  private void recordChange(HistoryAction historyData, boolean filesChanged) {
    applyChange(historyData, filesChanged);
    if (filesChanged) {
      saveState();
    }
  }

  /**
   * Recording the action before validity is recomputed means the re-resolution sees the updated
   * items; clearing sortedItems makes the next listing show the change.
   */
  private void applyChange(HistoryAction historyData, boolean filesChanged) {
    database.applyAction(historyData);
    if (filesChanged) {
      valid = computeValidity();
    }

    sortedItems = null;
  }

  private void saveState() {
    listener.removePaths(cache.getPaths());
  }

  @Override
  public void deleteTag(int itemId) {
    checkWritable();

    database.removeTag(itemId);
    recordChange(HistoryAction.DELETE_TAG, false);
  }

  @Override
  public void updateTag(TagInfo tagInfo) {
    checkWritable();

    database.updateTag(tagInfo);
    recordChange(HistoryAction.EDIT_TAG, false);
  }

  @Override
  public void moveTag(int sourceTagId, int targetTagId) {
    checkWritable();

    database.moveTag(sourceTagId, targetTagId);
    recordChange(HistoryAction.MOVE_TAG, false);
  }

  @Override
  public int addLink(String url, String title, TagSet location) {
    checkWritable();

    // The item starts empty and gets its fields through the with-calls; its date is the current
    // wall-clock time in milliseconds.
    LinkItem newLink = LinkItem.empty()
        .withUrl(url)
        .withTitle(title)
        .withLocation2(location)
        .withDate2(now())
    ;

    Item addedLink = database.addItem(newLink);
    recordChange(HistoryAction.ADD_LINK, false);
    // The id comes from the item returned by addItem, not from newLink, because the database
    // assigns it.
    return addedLink.driveId;
  }

  private long now() {
    return Calendar.getInstance().getTimeInMillis();
  }

  @Override
  public void editLink(Integer itemId, String url, String title) {
    checkWritable();

    LinkItem linkItem = database.getItem(itemId).asLink();

    LinkItem updatedLink = linkItem
        .withUrl(url)
        .withTitle(title)
    ;

    database.updateItem(updatedLink);

    // The listener is told the item is invalid only when the URL text changed; the cache entry is
    // dropped either way.
    invalidateItem(linkItem.driveId, !url.equals(linkItem.url));
    recordChange(HistoryAction.EDIT_LINK, false);
  }

  /**
   * Every listed item gets the same TagSet, replacing its old tags, and all of them are written
   * before one ITEMS_TAGS_CHANGE action is recorded.
   */
  @Override
  public void setItemTags(List<Integer> itemIds, TagSet location) {
    checkWritable();

    for (Integer itemId : itemIds) {
      Item item = database.getItem(itemId).withLocation(location);
      database.updateItem(item);
    }

    recordChange(HistoryAction.ITEMS_TAGS_CHANGE, false);
  }

  @Override
  public void addTags(List<Integer> itemsToMove, List<Integer> tagsToAdd) {
    checkWritable();

    IntTree<TagInfo> tagIndex = database.getTagIndex();
    for (Integer itemId : itemsToMove) {
      Item item = database.getItem(itemId);

      // The location is copied into a mutable list so that TagHierarchy can merge the new tags
      // using the tag index, and the result is then rebuilt into a TagSet.
      List<Integer> locationE = item.location.toList();
      TagHierarchy.addAll(tagIndex, locationE, tagsToAdd);
      item = item.withLocation(TagSet.of(locationE));

      database.updateItem(item);
    }

    recordChange(HistoryAction.ITEMS_TAGS_ADD, false);
  }

  @Override
  public void removeTags(List<Integer> itemsToMove, List<Integer> removeTags) {
    checkWritable();

    IntTree<TagInfo> tagIndex = database.getTagIndex();
    for (Integer itemId : itemsToMove) {
      Item item = database.getItem(itemId);

      // Mirrors addTags: the tag index is passed in so that removal can take the tag hierarchy
      // into account.
      List<Integer> locationE = item.location.toList();
      TagHierarchy.removeAll(tagIndex, locationE, removeTags);
      item = item.withLocation(TagSet.of(locationE));

      database.updateItem(item);
    }

    recordChange(HistoryAction.ITEMS_TAGS_REMOVE, false);
  }

  @Override
  public boolean canFindFile(Integer tagId) {
    return canFindFiles(Arrays.asList(tagId));
  }

  @Override
  public void findFile(Integer tagId, Path targetPath) {
    // Relinks one missing file item to a file chosen by the user. Checks run in this order: the
    // operation must be enabled, the target must lie inside a volume, its parent must not be
    // inside a path the database already holds, and file versus folder must match.
    if (!canFindFile(tagId)) {
      throwDisabled();
    }

    checkWithin(targetPath);
    checkNotInside(targetPath.getParent());

    FileItem file = database.getItem(tagId);
    if (file.isDirectory != FileOps.isDirectory(targetPath)) {
      throw new DriveStateException();
    }

    checkWritable();

    // The drive is the one holding the target, and the stored path is the parent folder relative
    // to that drive's root. For example, target /mnt/d/docs/a.txt on a drive rooted at /mnt/d
    // becomes path "docs" and name "a.txt".
    int drive = pathResolver.getDriveId(targetPath);
    Path relativePath = pathResolver.getPath(drive).relativize(targetPath.getParent());
    String newName = targetPath.getFileName().toString();

    // name2 is reset, since the name now comes straight from the real file name.
    FileItem updatedFile = file.withLegacyDrive(drive).withPath(relativePath.toString())
        .withName(newName).withName2(FileItem.DEFAULT_NAME2);

    database.updateItem(updatedFile);
    invalidateItem(file.driveId, true);
    // filesChanged is true, so validity is recomputed and the relinked item is resolved and cached
    // again.
    recordChange(HistoryAction.FIND_FILE, true);
  }

  private void throwDisabled() {
    throw new IllegalArgumentException("Operation disabled");
  }

  /**
   * The target must be a proper descendant of the root found for it; a target equal to that root
   * fails, and the parent is named in the exception.
   */
  private void checkWithin(Path targetPath) {
    Path root = VolumeLocator.commonRoot(null, targetPath);
    if (!PathUtils.isProperDescendant(root, targetPath)) {
      throw new UnreadableFileException(targetPath.getParent());
    }
  }

  @Override
  public boolean canFindFiles(List<Integer> tagIds) {
    // Only file items qualify. The metadata checks read cached PathDateFilter entries, where a
    // size exists only if the resolved file existed when it was cached.
    List<Item> items = getTagItems(tagIds);
    if (!SelectionChecks.allOfKind(items, ItemType.FILE)) {
      return false;
    }

    List<PathDateFilter> itemMetas = getItemMetas(tagIds);
    return SelectionChecks.allHaveFolder(items, false)
        && SelectionChecks.allHavePath(itemMetas, true)
        && SelectionChecks.allHaveSize(itemMetas, false)
        ;
  }

  @Override
  public void findFilesInFolder(List<Integer> tagIds, Path targetPath) {
    if (!canFindFiles(tagIds)) {
      throwDisabled();
    }

    // A placeholder child is checked so that a target folder which is itself a volume root still
    // passes. For example, /mnt/d alone would fail, but /mnt/d/some_file.txt is a proper
    // descendant.
    checkWithin(targetPath.resolve("some_file.txt"));
    checkNotInside(targetPath);

    checkWritable();

    int drive = pathResolver.getDriveId(targetPath);
    Path relativePath = pathResolver.getPath(drive).relativize(targetPath);

    for (Integer tagId : tagIds) {
      FileItem sourceFile = database.getItem(tagId);
      // Only drive and path change; each file keeps its own name inside the new folder.
      sourceFile = sourceFile.withLegacyDrive(drive).withPath(relativePath.toString());

      database.updateItem(sourceFile);
      invalidateItem(tagId, true);
    }

    recordChange(HistoryAction.FIND_FILES_IN_FOLDER, true);
  }

  @Override
  public int createNote(String name, TagSet location) {
    checkWritable();

    // New notes go on the drive that holds the database directory.
    int drive = pathResolver.getDriveId(database.getPath());

    String fileName = sanitizedName(name, drive);
    // The managed folder is allocated from the sanitized name, and the empty file is created on
    // disk before the database learns about it.
    String filesDir = pathResolver.allocateFilesDir(drive, fileName);

    Path filePath = pathResolver.resolveFile(drive, null, filesDir, fileName);
    try {
      FileOps.create(filePath);
    } catch (UncheckedIOException ex) {
      throw new DriveFileException(ex, filePath);
    }

    // The user's name is kept as given; name2 holds the sanitized disk name only when it differs.
    FileItem file = FileItem.empty().withDrive(drive).withFolder(filesDir)
        .withName(name).withName2(nullIfSame(name, fileName))
        .withLocation2(location)
        .withDate2(now())
        ;

    file = database.addItem(file);
    recordChange(HistoryAction.NEW_NOTE, true);
    return file.driveId;
  }

  @Override
  public void editFile(Integer itemId, String name, String comment, String url) {
    checkWritable();

    FileItem file = database.getItem(itemId);

    FileItem updatedFile = buildEditedItem(file, name, comment, url);

    // The file is moved on disk and written to the database through moveFile; when nothing
    // changed, that step does nothing.
    moveFile(file, updatedFile);
    // The listener is told the item is invalid only when the URL changed; moveFile already dropped
    // the cache entry when the item itself changed.
    if (!Objects.equals(url, file.url)) {
      invalidateItem(file.driveId, true);
    }
    recordChange(HistoryAction.EDIT_FILE, true);
  }

  /**
   * The comment and URL are replaced as given. A new managed folder is allocated only when the
   * item has a folder and its new sanitized name differs from the current display name, so
   * renaming to the same name keeps the folder.
   */
  private FileItem buildEditedItem(FileItem file, String name, String comment, String url) {
    String oldName = file.getDisplayName();

    String name2 = sanitizedName(name, file.getEffectiveDrive());
    FileItem updatedFile = file.withName(name).withName2(nullIfSame(name, name2))
        .withComment(comment).withUrl(url);

    if (updatedFile.hasFolder() && !oldName.equals(name2)) {
      String newFolderName = pathResolver.allocateFilesDir(updatedFile.drive, name2);
      updatedFile = updatedFile.withFolder(newFolderName);
    }
    return updatedFile;
  }

  /**
   * Runs the operation once per index with the ErrorPolicy in charge. startItem returning false
   * stops the whole batch at once. A thrown load, id or file exception is passed to handleError:
   * RETRY runs the same index again, ABORT ends the batch, and any other answer moves on to the
   * next index. Other exceptions propagate. A non-null returned path is a source that could not be
   * removed.
   */
  private void runBatch(int batchSize, Function<Integer, Path> operation, ErrorPolicy errorPolicy) {
    for (int i = 0; i < batchSize; ++i) {
      if (!errorPolicy.startItem(i)) {
        return;
      }

      ErrorAction action;
      do {
        action = ErrorAction.SKIP;
        try {
          Path failure = operation.apply(i);
          // Reported before any leftover handling, so the item counts as done even if its source
          // remains.
          errorPolicy.itemDone(i);

          // a returned path is a source left behind; offer to retry deleting it
          if (failure != null) {
            while (true) {
              ErrorAction answer = errorPolicy.handleError(i, new NotWritableException(failure));
              // A RETRY answer here only retries deleting the leftover; action stays SKIP, so the
              // operation itself does not run again.
              if (answer != ErrorAction.RETRY) {
                if (answer == ErrorAction.ABORT) {
                  action = ErrorAction.ABORT;
                }
                break;
              }
              try {
                FileOps.delete(failure);
                break;
              } catch (UncheckedIOException ex) {
                // ask again
              }
            }
          }
        } catch (DriveLoadException | DriveIdException | DriveFileException exception) {
          action = errorPolicy.handleError(i, exception);
        }
      } while (action == ErrorAction.RETRY);

      if (action == ErrorAction.ABORT) {
        break;
      }
    }
  }

  @Override
  public List<FileItem> loadFileInfos(List<Path> paths) {
    List<FileItem> files = new ArrayList<>();
    for (Path path : paths) {
      // Skips items already collected, so overlapping paths such as a folder and a file inside it
      // list each item once.
      Utils.addAllIfAbsent(files, findItemsAt(path));
    }
    return files;
  }

  /**
   * An exact cached path wins; otherwise every cached item strictly beneath the path is returned,
   * and an unknown path gives an empty list.
   */
  private List<FileItem> findItemsAt(Path path) {
    FileItem file = findItemByPath(path);
    if (file != null) {
      return Arrays.asList(file);
    }
    return findItemsUnder(path);
  }

  private FileItem findItemByPath(Path path) {
    Integer id = cache.getId(path);
    return id != null ? database.getItem(id) : null;
  }

  private List<FileItem> findItemsUnder(Path path) {
    return cache.getPaths().stream()
        .filter(existingPath -> PathUtils.isProperDescendant(path, existingPath))
        .map(existingPath -> database.getItem(cache.getId(existingPath)).asFile())
        .collect(Collectors.toCollection(ArrayList::new));
  }

  /**
   * Checks that a batch of new paths can be added. All paths must share one parent, none may
   * already be known or hold known items, and the first must lie inside a volume. An empty list
   * has no first element, so paths.get(0) fails with IndexOutOfBoundsException.
   */
  @Override
  public void forgetPaths(List<Path> paths) {
    long parentCount = paths.stream()
        .map(path -> path.getParent())
        .distinct()
        .collect(Collectors.toCollection(ArrayList::new))
        .size();
    if (parentCount > 1) {
      throw new CancelledOperationException();
    }

    List<Path> duplicates = paths.stream()
        .filter(p -> !findItemsAt(p).isEmpty())
        .collect(Collectors.toCollection(ArrayList::new));
    if (!duplicates.isEmpty()) {
      throw new DuplicatePathsException(duplicates);
    }

    checkWithin(paths.get(0));
  }

  @Override
  public List<Integer> importFiles(List<Path> paths, String comment, String url, TagSet location,
                        NewFilesPolicy policy, boolean toCloud, ErrorPolicy errorPolicy) {

    // Linked imports stay where they are, so sending them to the cloud root is rejected; a cloud
    // import needs a root to exist.
    if (policy == NewFilesPolicy.LINK && toCloud) {
      throw new IllegalArgumentException("Wrong value: " + policy + ", " + toCloud);
    }
    if (toCloud && getRoot() == null) {
      throw new IllegalArgumentException("Wrong value: " + toCloud);
    }

    forgetPaths(paths);
    if (policy == NewFilesPolicy.LINK) {
      // A linked import must not sit inside a path the database already holds, since the original
      // location is kept.
      checkNotInside(paths.get(0).getParent());
    }

    checkWritable();

    List<Integer> importedFiles = new ArrayList<>();
    // An id is added only after importFile succeeds, so skipped or failed paths leave no entry;
    // the returned path is a leftover source for runBatch.
    runBatch(paths.size(), i -> {
      Pair<FileItem, Path> result =
          importFile(paths.get(i), comment, url, location, policy, toCloud);
      importedFiles.add(result.first.driveId);
      return result.second;
    }, errorPolicy);

    recordChange(HistoryAction.ADD_FILES, true);

    return importedFiles;
  }

  private void checkNotInside(Path path) {
    if (isInside(path)) {
      throw new LockedFileException(path);
    }
  }

  /**
   * True when the path equals or lies under any cached item path, compared by Path.startsWith on
   * path elements.
   */
  private boolean isInside(Path path) {
    return !cache.getPaths().stream()
        .filter(p -> path.startsWith(p))
        .findAny()
        .isEmpty();
  }

  private Pair<FileItem, Path> importFile(Path targetPath, String comment, String url, TagSet location,
                                NewFilesPolicy policy, boolean toCloud) {

    FileItem result = buildFileItem(targetPath, comment, url, location);

    Path newFile = null;
    // COLLECT moves the original into a managed folder and may report the source as left behind.
    // COPY duplicates it and resets path to FileItem.DEFAULT_PATH so the item no longer points at
    // the original. Any other policy keeps the original location.
    if (policy == NewFilesPolicy.COLLECT || policy == NewFilesPolicy.COPY) {
      result = resolveFolderItem(result, toCloud);
      Path filePath = resolveItemPath(result);

      if (policy == NewFilesPolicy.COLLECT) {
        newFile = movePath(targetPath, filePath);
      } else {
        result = result.withPath(FileItem.DEFAULT_PATH);
        copyPath(targetPath, filePath);
      }
    }

    // The item is added only after the disk step succeeded; a DriveFileException from the move or
    // copy skips this line.
    result = database.addItem(result);
    return new Pair<>(result, newFile);
  }

  private FileItem buildFileItem(Path targetPath, String comment, String url, TagSet location) {
    int drive = pathResolver.getDriveId(targetPath);
    // The stored path is the parent folder relative to its drive root, and the name is the last
    // path element.
    Path relativePath = pathResolver.getPath(drive).relativize(targetPath.getParent());

    return FileItem.empty().withDirectory(FileOps.isDirectory(targetPath))
        .withLegacyDrive(drive).withPath(relativePath.toString())
        .withName(targetPath.getFileName().toString()).withComment(comment).withUrl(url)
        .withDateCreated(getDateCreated(targetPath)).withLocation2(location).withDate2(now());
  }

  private long getDateCreated(Path path) {
    Long time = FileDates.getEarliestTime(path);
    // -1 marks an unknown creation time.
    return time != null ? time : -1;
  }

  private FileItem resolveFolderItem(FileItem item, boolean toCloud) {
    // Cloud imports use the cloud root's drive; otherwise the managed folder goes on the item's
    // linked drive.
    return moveItemToFolder(item, toCloud ? getCloudDriveId() : item.legacyDrive);
  }

  private int getCloudDriveId() {
    Path root = getRoot();
    // -1 when no cloud root is set, so sanitizedName then treats every drive as non-cloud unless a
    // drive id itself equals -1.
    return root != null ? pathResolver.idFor(root) : -1;
  }

  private FileItem moveItemToFolder(FileItem item, int drive) {
    String name = sanitizedName(item.name, drive);
    return item.withDrive(drive).withFolder(pathResolver.allocateFilesDir(drive, name))
        .withName2(nullIfSame(item.name, name));
  }

  private String sanitizedName(String name, int drive) {
    return drive == getCloudDriveId() ? FileNames.sanitizeDefault(name)
        : FileNames.sanitize(name);
  }

  /**
   * Gives null when sanitizing left the name unchanged, so name2 is stored only for names that
   * needed changes.
   */
  private String nullIfSame(String value, String value2) {
    return value.equals(value2) ? null : value2;
  }

  /**
   * Moves the file on disk from its cached path to the updated item's path, then writes the item
   * and drops its cache entry. An equal item skips all three steps. Because the move happens
   * first, a failed move throws before the database changes. The result is a leftover source path
   * or null.
   */
  private Path moveFile(FileItem file, FileItem updatedFile) {
    if (file.equals(updatedFile)) {
      return null;
    }

    Path oldPath = getCachedPath(file.driveId);
    Path newPath = resolveItemPath(updatedFile);

    Path result = movePath(oldPath, newPath);

    database.updateItem(updatedFile);
    invalidateItem(file.driveId, false);

    return result;
  }

  private Path movePath(Path oldPath, Path newPath) {
    try {
      Path file = FileCopier.move(oldPath, newPath);
      // A non-null result from FileCopier.move is reported as the old path, which runBatch then
      // offers to delete.
      return file == null ? null : oldPath;
    } catch (UncheckedIOException ex) {
      // A failed move is reported against the source path.
      throw new DriveFileException(ex, oldPath);
    }
  }

  private void copyPath(Path oldPath, Path newPath) {
    try {
      FileOps.copy(oldPath, newPath, StandardCopyOption.COPY_ATTRIBUTES);
    } catch (UncheckedIOException ex) {
      // A failed copy is reported against the destination path.
      throw new DriveFileException(ex, newPath);
    }
  }

  @Override
  public void deleteItems(List<Integer> tagIds, boolean deleteLinked, ErrorPolicy errorPolicy) {
    checkWritable();

    runBatch(tagIds.size(), i -> {
      deleteItem(getItemAt(tagIds.get(i)), deleteLinked);
      return null;
    }, errorPolicy);

    // The action records whether linked files were removed too, which undo and redo can tell
    // apart.
    recordChange(!deleteLinked ? HistoryAction.DELETE_ITEMS : HistoryAction.DELETE_ITEMS_DLF, true);
  }

  private void deleteItem(Item item, boolean deleteLinked) {
    if (item.isFile()) {
      FileItem file = item.asFile();

      // Without deleteLinked, only the record of a plain linked file goes; a file in a managed
      // folder always has its disk copy trashed as well.
      if (!deleteLinked && !file.hasFolder()) {
        removeItem(file);
      } else {
        Path filePath = getCachedPath(file.driveId);
        // Nothing is trashed when the item never resolved to a path, but the record is still
        // removed.
        if (filePath != null) {
          moveToTrashOrThrow(filePath);
        }
        removeItem(file);
      }
    } else {
      database.removeItem(item.driveId);
      invalidateItem(item.driveId, true);
    }
  }

  private void moveToTrashOrThrow(Path file) {
    // A path that no longer exists is not an error; only a failed trash or delete throws.
    if (FileOps.exists(file) && !trashOrDelete(file)) {
      throw new DriveFileException(file);
    }
  }

  private boolean trashOrDelete(Path file) {
    // The system trash is used only when the desktop supports it and the dev flag is off;
    // otherwise the file is deleted outright and an IO failure gives false.
    if (Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)
        && !DevFlags.isEnabled()) {
      return Desktop.getDesktop().moveToTrash(file.toFile());
    } else {
      try {
        FileOps.delete(file);
        return true;
      } catch (UncheckedIOException ex) {
        return false;
      }
    }
  }

  private void removeItem(FileItem file) {
    database.removeItem(file.driveId);
    invalidateItem(file.driveId, true);
  }

  @Override
  public boolean canMoveToVault(List<Integer> tagIds) {
    List<Item> items = getTagItems(tagIds);
    return SelectionChecks.allOfKind(items, ItemType.FILE)
        && SelectionChecks.allHaveFolder(items, false)
        && SelectionChecks.allHaveSize(getItemMetas(tagIds), true)
        ;
  }

  /**
   * Looks items up in the given order, so the lists from getTagItems and getItemMetas line up by
   * index.
   */
  private List<Item> getTagItems(List<Integer> tagIds) {
    List<Item> items = new ArrayList<>(tagIds.size());
    for (Integer id : tagIds) {
      items.add(database.getItem(id));
    }
    return items;
  }

  private List<PathDateFilter> getItemMetas(List<Integer> tagIds) {
    List<PathDateFilter> result = new ArrayList<>(tagIds.size());
    for (Integer id : tagIds) {
      result.add(getItemInfo(id));
    }
    return result;
  }

  @Override
  public void moveFilesToVault(List<Integer> tagIds, boolean toCloud, ErrorPolicy errorPolicy) {
    if (!canMoveToVault(tagIds)) {
      throwDisabled();
    }

    if (toCloud && getRoot() == null) {
      throw new IllegalArgumentException("Wrong value: " + toCloud);
    }

    checkWritable();

    runBatch(tagIds.size(), i -> {
      FileItem itemToMove = getItemAt(tagIds.get(i));
      // Each file is assigned a new managed folder on the cloud drive or on its own linked drive,
      // and moveFile does the disk move and the database update.
      FileItem updatedFile = resolveFolderItem(itemToMove, toCloud);

      return moveFile(itemToMove, updatedFile);
    }, errorPolicy);

    recordChange(HistoryAction.COLLECT_FILES, true);
  }

  @Override
  public boolean canMoveFromVault(List<Integer> tagIds) {
    List<Item> items = getTagItems(tagIds);
    return SelectionChecks.allOfKind(items, ItemType.FILE)
        && SelectionChecks.allHaveFolder(items, true)
        && SelectionChecks.allHaveSize(getItemMetas(tagIds), true)
        ;
  }

  @Override
  public void moveFilesFromVault(List<Integer> tagIds, Path targetPath, ErrorPolicy errorPolicy) {
    if (!canMoveFromVault(tagIds)) {
      throwDisabled();
    }

    checkWithin(targetPath.resolve("some_file.txt"));
    checkNotInside(targetPath);
    checkWritable();

    int folderDrive = pathResolver.getDriveId(targetPath);
    // Worked out once for the whole batch, because every item lands in the same folder.
    Path relativePath = pathResolver.getPath(folderDrive).relativize(targetPath);

    runBatch(tagIds.size(), i -> {
      FileItem itemToMove = getItemAt(tagIds.get(i));
      FileItem updatedFile = uncollectItem(itemToMove, folderDrive, relativePath);

      return moveFile(itemToMove, updatedFile);
    }, errorPolicy);

    recordChange(HistoryAction.UNCOLLECT_FILES, true);
  }

  /**
   * Clears the managed drive and folder, then links the item to the target folder as a plain file.
   */
  private FileItem uncollectItem(FileItem itemToMove, int drive, Path relativePath) {
    FileItem result = itemToMove.withDrive(-1).withFolder(FileItem.DEFAULT_FOLDER);
    return relocateItem(result, drive, relativePath);
  }

  @Override
  public boolean canMoveToDrive(List<Integer> tagIds) {
    List<Item> items = getTagItems(tagIds);
    return SelectionChecks.allOfKind(items, ItemType.FILE)
        && SelectionChecks.allHaveFolder(items, true)
        && SelectionChecks.allHaveSize(getItemMetas(tagIds), true)
        ;
  }

  @Override
  public void moveFilesToDrive(List<Integer> tagIds, Path targetDrivePath, ErrorPolicy errorPolicy) {
    if (!canMoveToDrive(tagIds)) {
      throwDisabled();
    }

    checkWritable();

    int newDrive = pathResolver.getDriveId(targetDrivePath);

    runBatch(tagIds.size(), i -> {
      FileItem sourceFile = getItemAt(tagIds.get(i)).asFile();
      FileItem updatedFile = relocateIfNeeded(sourceFile, newDrive);

      // Items already on the target drive come back unchanged, and moveFile then does nothing for
      // them.
      return moveFile(sourceFile, updatedFile);
    }, errorPolicy);

    recordChange(HistoryAction.MOVE_FILES_TO_DRIVE, true);
  }

  private FileItem relocateIfNeeded(FileItem file, int targetDrive) {
    FileItem result = file;
    if (file.drive != targetDrive) {
      result = moveItemToFolder(file, targetDrive);
    }
    return result;
  }

  @Override
  public boolean canMoveToFolder(List<Integer> tagIds) {
    List<Item> items = getTagItems(tagIds);
    return SelectionChecks.allOfKind(items, ItemType.FILE)
        && SelectionChecks.allHaveFolder(items, false)
        && SelectionChecks.allHaveSize(getItemMetas(tagIds), true)
        ;
  }

  @Override
  public void moveFilesToFolder(List<Integer> tagIds, Path targetPath, ErrorPolicy errorPolicy) {
    if (!canMoveToFolder(tagIds)) {
      throwDisabled();
    }

    checkWithin(targetPath.resolve("some_file.txt"));
    checkNotInside(targetPath);
    checkWritable();

    int drive = pathResolver.getDriveId(targetPath);
    Path relativePath = pathResolver.getPath(drive).relativize(targetPath);

    runBatch(tagIds.size(), i -> {
      FileItem sourceFile = getItemAt(tagIds.get(i)).asFile();
      FileItem updatedFile = relocateItem(sourceFile, drive, relativePath);

      return moveFile(sourceFile, updatedFile);
    }, errorPolicy);

    recordChange(HistoryAction.MOVE_FILES_TO_FOLDER, true);
  }

  /**
   * Sets the linked drive and folder and works out name2 for the target drive; a cloud target can
   * sanitize differently.
   */
  private FileItem relocateItem(FileItem file, int drive, Path folder) {
    String name = sanitizedName(file.name, drive);
    return file.withLegacyDrive(drive).withPath(folder.toString())
        .withName2(nullIfSame(file.name, name));
  }

  @Override
  public boolean canCopyToFolder(List<Integer> tagIds) {
    return SelectionChecks.allOfKind(getTagItems(tagIds), ItemType.FILE)
        && SelectionChecks.allHaveSize(getItemMetas(tagIds), true)
        ;
  }

  /**
   * Only copies files; unlike the other file commands it skips checkWritable and records no
   * history action, so the database stays unchanged.
   */
  @Override
  public void copyFilesToFolder(List<Integer> tagIds, Path folderPath, ErrorPolicy errorPolicy) {
    if (!canCopyToFolder(tagIds)) {
      throwDisabled();
    }

    runBatch(tagIds.size(), i -> {
      FileItem file = getItemAt(tagIds.get(i)).asFile();
      copyFileInto(file, folderPath);
      return null;
    }, errorPolicy);
  }

  private void copyFileInto(FileItem file, Path destFolder) {
    Path sourcePath = getCachedPath(file.driveId);
    // The destination name is derived from the source path inside the target folder.
    Path targetPath = PathUtils.resolveInto(sourcePath, destFolder);
    copyPath(sourcePath, targetPath);
  }

  @Override
  public boolean canUndo() {
    return database.canUndo();
  }

  @Override
  public SyncPayload getLastChange() {
    return database.getLastChange();
  }

  @Override
  public void undo(ErrorPolicy errorPolicy, Callback<List<Path>> progress,
      Supplier<Boolean> confirm) {

    if (!canUndo()) {
      throwDisabled();
    }
    checkWritable();

    // The last change is read before database.undo, since the moves and the invalidation below
    // both need it.
    SyncPayload lastChange = database.getLastChange();

    // Moves go from the previous state (old) to the current state (new); the previous state is
    // fetched only if some file updates exist.
    List<Pair<Path, Path>> moves =
        collectPendingUpdates(lastChange, () -> database.getPreviousState(), database.getState());

    List<Pair<Path, Path>> completeMoves = filterPaired(moves);
    // If any move has an unresolved end, the user must confirm; declining leaves both disk and
    // database unchanged.
    if (moves.size() != completeMoves.size() && !confirm.get()) {
      return;
    }

    if (!completeMoves.isEmpty()) {
      // Each pair is swapped so that files go back from their current place to their previous one.
      List<Pair<Path, Path>> movesBack = completeMoves.stream().map(p -> new Pair<>(p.second, p.first))
          .collect(Collectors.toCollection(ArrayList::new));

      // Progress shows the paths being moved from, set before the batch starts.
      progress.value = movesBack.stream()
          .map(p -> p.first)
          .collect(Collectors.toCollection(ArrayList::new));

      runBatch(movesBack.size(), i -> {
        Pair<Path, Path> entry = movesBack.get(i);
        return movePath(entry.first, entry.second);
      }, errorPolicy);
    }

    database.undo();
    // Drops cache entries for every item the change touched, so the next step resolves them again
    // against the restored state.
    invalidateChangedItems(lastChange);

    // Re-caches the items invalidated just above.
    computeValidity();

    saveState();

    sortedItems = null;
  }

  /**
   * Lists, for each created or updated file item in the payload, its path before and after the
   * change. Either end may be null when it does not resolve. A payload without item updates gives
   * an empty list without touching oldSource.
   */
  private List<Pair<Path, Path>> collectPendingUpdates(SyncPayload payload,
      Supplier<TagSnapshot> oldSource, TagSnapshot sourceTree) {

    if (payload.itemUpdates == null) {
      return new ArrayList<>();
    }

    List<ItemUpdate> updates = payload.itemUpdates.stream()
        .filter(item -> item.action == ItemAction.UPDATE || item.action == ItemAction.CREATE)
        .filter(item -> sourceTree.itemsById.get(item.id).isFile())
        .collect(Collectors.toCollection(ArrayList::new));
    if (updates.isEmpty()) {
      return new ArrayList<>();
    }
    TagSnapshot oldState = oldSource.get();

    List<Pair<Path, Path>> result = new ArrayList<>();
    for (ItemUpdate item : updates) {
      FileItem oldFile;
      if (item.action == ItemAction.UPDATE) {
        oldFile = oldState.itemsById.get(item.id).asFile();
      } else {
        FileItem file = sourceTree.itemsById.get(item.id).asFile();
        // created items without a linked path have no source to move from
        if (file.legacyDrive == -1 || file.path == FileItem.DEFAULT_PATH) {
          continue;
        }
        // For a created linked item, the old location is the same item without a managed folder,
        // which is where it was linked from.
        oldFile = file.withFolder(FileItem.DEFAULT_FOLDER);
      }
      FileItem newFile = sourceTree.itemsById.get(item.id).asFile();

      Path oldPath = resolveItemPath(oldFile);
      Path newPath = resolveItemPath(newFile);
      result.add(new Pair<>(oldPath, newPath));
    }
    return result;
  }

  private List<Pair<Path, Path>> filterPaired(List<Pair<Path, Path>> moves) {
    return moves.stream().filter(p -> p.first != null && p.second != null)
        .collect(Collectors.toCollection(ArrayList::new));
  }

  private void invalidateChangedItems(SyncPayload change) {
    if (change.itemUpdates == null) {
      return;
    }

    for (ItemUpdate item : change.itemUpdates) {
      invalidateItem(item.id, true);
    }
  }

  @Override
  public boolean canRedo() {
    return database.canRedo();
  }

  @Override
  public List<SyncPayload> getHistory() {
    return database.getChangeList();
  }

  @Override
  public void redo(SyncPayload changeData, ErrorPolicy errorPolicy,
      Callback<List<Path>> progress, Supplier<Boolean> confirm) {

    if (!canRedo()) {
      throwDisabled();
    }
    checkWritable();

    // For redo the current state is the old side and the state after the change is the new side,
    // so the moves run forward without swapping.
    List<Pair<Path, Path>> moves = collectPendingUpdates(changeData,
        () -> database.getState(), database.getStateAfter(changeData));

    List<Pair<Path, Path>> completeMoves = filterPaired(moves);
    if (moves.size() != completeMoves.size() && !confirm.get()) {
      return;
    }

    if (!completeMoves.isEmpty()) {
      // Progress lists the source paths, set before the moves start.
      progress.value = completeMoves.stream().map(p -> p.first)
          .collect(Collectors.toCollection(ArrayList::new));

      runBatch(completeMoves.size(), i -> {
        Pair<Path, Path> entry = completeMoves.get(i);
        return movePath(entry.first, entry.second);
      }, errorPolicy);
    }

    // Like undo, the database changes only after the disk moves have run, and the touched items
    // are then invalidated and resolved again.
    database.redoChange(changeData);
    invalidateChangedItems(changeData);

    computeValidity();

    saveState();

    sortedItems = null;
  }

  @Override
  public void storeSnapshot() {
    checkWritable();

    // Stores the current state as a STATE history entry, once the database is confirmed writable.
    database.storeSnapshot(HistoryAction.STATE);
  }
}
