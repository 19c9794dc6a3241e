/*
 * Contract for a session on a tag database: opening and closing it, scanning drives, querying
 * items and tags, editing tags, links and notes, and importing, moving, copying or deleting files.
 * Batch file operations take an ErrorPolicy, whose handleError returns retry, skip or abort for a
 * failed item. canMoveToVault and the other can methods test a list of drive ids before the
 * matching action runs. undo and redo take a confirm supplier and a callback that receives a list
 * of paths, and the history is exposed as SyncPayload values.
 */
package lanrerio.tags.sort;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.SortOrder;
import lanrerio.tags.TagSet;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.tags.bridge.Callback;
import lanrerio.tags.sync.SyncPayload;
import lanrerio.tags.sync.Workspace;
import lanrerio.util.IntTree;
import lanrerio.util.Pair;

public interface TagSession {

  void openDatabase(
    Path drivePath, String databaseName,
    Path extraRoot, String author);

  Path getRoot();

  void closeDatabase();

  boolean isDatabaseOpen();

  Workspace getWorkspace();

  boolean rescanDrives();

  /**
   * Pairs each root path with the DriveLoadException raised for it, the same shape
   * DriveRegistry.getScanErrors returns.
   */
  List<Pair<Path, DriveLoadException>> getLoadErrors();

  boolean allDrivesFound();

  IntTree<TagInfo> getTagTree();

  <T extends Item> T getItemAt(int itemId);

  List<Item> listItems(TagQuery query, ItemFilter filter);

  int getCount();

  PathDateFilter getItemInfo(int driveId);

  Path getItemPath(int driveId);

  void setSortOrder(SortOrder sortOrder);

  TagInfo addTag(int parentId, TagInfo tag);

  void deleteTag(int tagId);

  void updateTag(TagInfo tag);

  void moveTag(int tagId, int parentId);

  int addLink(String url, String title, TagSet assignment);

  void editLink(Integer driveId, String url, String title);

  void setItemTags(List<Integer> driveIds, TagSet assignment);

  void addTags(List<Integer> driveIds, List<Integer> selectedTags);

  void removeTags(List<Integer> driveIds, List<Integer> selectedTags);

  boolean canFindFile(Integer driveId);

  void findFile(Integer driveId, Path filePath);

  boolean canFindFiles(List<Integer> driveIds);

  void findFilesInFolder(List<Integer> driveIds, Path folderPath);

  int createNote(String name, TagSet assignment);

  void editFile(Integer driveId, String name, String comment, String url);

  List<FileItem> loadFileInfos(List<Path> paths);

  void forgetPaths(List<Path> paths);

  List<Integer> importFiles(List<Path> paths, String comment,
    String url, TagSet assignment, NewFilesPolicy newFilesPolicy,
    boolean toCloud, ErrorPolicy errorPolicy);

  /**
   * deleteLinked is a flag passed on together with the ErrorPolicy that governs failures per item.
   */
  void deleteItems(List<Integer> driveIds, boolean deleteLinked, ErrorPolicy errorPolicy);

  boolean canMoveToVault(List<Integer> driveIds);

  void moveFilesToVault(List<Integer> driveIds, boolean toCloud, ErrorPolicy errorPolicy);

  boolean canMoveFromVault(List<Integer> driveIds);

  void moveFilesFromVault(List<Integer> driveIds, Path newPath, ErrorPolicy errorPolicy);

  boolean canMoveToDrive(List<Integer> driveIds);

  void moveFilesToDrive(List<Integer> driveIds, Path newPath, ErrorPolicy errorPolicy);

  boolean canMoveToFolder(List<Integer> driveIds);

  void moveFilesToFolder(List<Integer> driveIds, Path folderPath, ErrorPolicy errorPolicy);

  boolean canCopyToFolder(List<Integer> driveIds);

  void copyFilesToFolder(List<Integer> driveIds, Path folderPath, ErrorPolicy errorPolicy);

  boolean canUndo();

  SyncPayload getLastChange();

  /**
   * undo takes no operation argument, while redo is handed a SyncPayload, the same type that
   * getHistory lists.
   */
  void undo(ErrorPolicy errorPolicy, Callback<List<Path>> fixOperationPaths,
    Supplier<Boolean> confirm);

  boolean canRedo();

  List<SyncPayload> getHistory();

  void redo(SyncPayload operation, ErrorPolicy errorPolicy,
    Callback<List<Path>> fixOperationPaths, Supplier<Boolean> confirm);

  void storeSnapshot();
}
