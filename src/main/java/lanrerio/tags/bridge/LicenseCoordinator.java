/*
 * Manages the database shown in the main window. attach registers the menu handlers, and
 * openCurrentDatabase reopens the registry's current entry. openDatabase loads a database in the
 * background, then records it in the registry and shows its item panel. Load failures of the block
 * chain become dialogs that pick or merge heads or repair storage, after which the open is
 * retried. A volume listener triggers drive rescans, which are deferred by timer while other work
 * is busy; the rescanning flag keeps them from overlapping. Database and model folders are also
 * listed across all roots.
 */
package lanrerio.tags.bridge;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lanrerio.chain.Block;
import lanrerio.chain.BlockStorage;
import lanrerio.chain.ChainLoadException;
import lanrerio.chain.ChainUtils;
import lanrerio.chain.IoStorageException;
import lanrerio.chain.Merger;
import lanrerio.chain.MissingBlockException;
import lanrerio.chain.MultipleHeadsException;
import lanrerio.chain.NoHeadsException;
import lanrerio.chain.UnsupportedVersionException;
import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;
import lanrerio.paths.VolumeRoots;
import lanrerio.tags.AppPaths;
import lanrerio.tags.DatabaseConfig;
import lanrerio.tags.DatabaseRegistry;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.items.EdgeTag;
import lanrerio.tags.items.FlagTag;
import lanrerio.tags.items.GapTag;
import lanrerio.tags.items.HashTag;
import lanrerio.tags.items.IndexTag;
import lanrerio.tags.items.UnitTag;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.model.PathTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.sort.DriveLoadError;
import lanrerio.tags.sort.DriveLoadException;
import lanrerio.tags.sort.TagSession;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.TagSnapshot;
import lanrerio.tags.ui.DialogHost;
import lanrerio.util.Pair;
import lanrerio.util.Platform;
import lanrerio.util.Utils;

public class LicenseCoordinator {
	Logger logger = Logger.getLogger("lanrerio.tags");

	private TagController host;
	DialogHost ui;
	AppRunner controller;
	CoreTags coreTags;
	BookmarkController bookmarkController;

	String author;
	/**
	 * Null means not yet known; hasModels fills it lazily, and code that adds or drops a registry
	 * entry or rescans drives resets it to null.
	 */
	private Boolean hasModelsCache = null;
	DatabaseRegistry library;
	TagSession tagSession;
	/**
	 * Set when a volume event starts a rescan and cleared when the rescan ends or fails, or when
	 * RecheckTask finds no open database; while it is set, further volume events are ignored.
	 */
	boolean rescanning = false;

	/**
	 * Must run before openCurrentDatabase because it fills the collaborator fields the other
	 * methods read. It also binds six tag classes to their handlers and builds the author string
	 * (user name plus OS name) sent with every open.
	 */
	public void attach(TagController host) {
		this.host = host;
		this.ui = host.getDialogHost();
		controller = host.getAppRunner();
		coreTags = host.getCoreTags();
		bookmarkController = host.getBookmarkController();
		host.registerHandler(IndexTag.className, new OpenDatabaseAction(this));
		host.registerHandler(HashTag.className, new HashTagAction(this));
		host.registerHandler(GapTag.className, new NewDatabaseAction(this));
		host.registerHandler(FlagTag.className, new FlagTagAction(this));
		host.registerHandler(EdgeTag.className, new ResetAction(this));
		host.registerHandler(UnitTag.className, new ActivateItemAction(this));
		author = Platform.getUserName() + " on " + Platform.getOsName();
	}

	/**
	 * Both fields are taken first because every later step reads them. With no current database it
	 * only warns, and only when the registry is empty; otherwise it reopens the stored drive and
	 * name as an existing database.
	 */
	public void openCurrentDatabase() {
		tagSession = coreTags.getTagTable();
		library = controller.getConfig();

		var currentDb = library.getCurrentDatabase();
		if (currentDb == null) {
			if (library.getDatabases().isEmpty()) {
				controller.showWarning(buildStatusMessage());
			}
		} else {
			openDatabase(Path.of(currentDb.databaseDrive), currentDb.databaseName, false);
		}

		UiScheduler.instance().addListener(data -> onVolumesChanged());
	}

	private String buildStatusMessage() {
		var msg0 =
			hasModels() ? UiStrings.openOrImportMessage : UiStrings.openOrCreateMessage;
		return String.format(UiStrings.currentDbNotSetMessage, msg0);
	}

	/**
	 * Closes any open database first. For an existing database whose folder is missing, it shows
	 * an error and drops the registry entry only if the drive root is present, so an unplugged
	 * drive keeps its entry. Both callbacks dismiss the progress dialog before anything else.
	 */
	final void openDatabase(Path targetPath, String dbName, boolean isNew) {
		if (tagSession.isDatabaseOpen()) closeDatabase();

		if (!isNew) {
			var dataPath = AppPaths.resolveDatabaseDir(targetPath, dbName);
			if (!FileOps.exists(dataPath)) {
				controller.showError(String.format(UiStrings.dbNotAvailableMessage, dataPath));
				var rootPath = VolumeRoots.rootOf(targetPath);
				if (FileOps.exists(rootPath)) {
					library.removeDatabase(dbName);
					library.save();
					hasModelsCache = null;
				}
				return;
			}
		}

		var throbber = new CallbackTag();
		throbber.name = UiStrings.openDatabaseTitle;
		ui.execute(throbber);
		throbber.showMessage.call(UiStrings.loadingMessage);
		controller.runAsync(
			() -> {
				var cloudFolder = cloudFolderOf(targetPath);
				tagSession.openDatabase(targetPath, dbName, cloudFolder, author);
			},
			() -> {
				throbber.onConfirm.run();
				reportUpdates();
				// Removing and re-adding stores the new drive path; a name not yet registered gets
				// a fresh config and invalidates the model cache.
				var dbConfig = library.findDatabase(dbName);
				if (dbConfig == null) {
					dbConfig = new DatabaseConfig(dbName);
					hasModelsCache = null;
				} else library.removeDatabase(dbName);
				dbConfig.databaseDrive = targetPath.toString();
				library.addDatabase(dbConfig);
				library.selectDatabase(dbName);
				library.save();

				deleteDrivePreview(targetPath, dbName);
				deleteHomePreview(dbName);
				var itemPanel = new PathTag();
				itemPanel.name = UiStrings.appName + " - " + describeDatabase(dbName, targetPath);
				itemPanel.previewFolder = previewFolder(dbName);
				itemPanel.targetPath = AppPaths.resolvePreviewDir(targetPath, dbName);
				itemPanel.viewSettings = library.getCurrentDatabase().itemView;
				itemPanel.sortSettings = library.getCurrentDatabase().itemSort;
				ui.execute(itemPanel);

				// Set after the panel is shown so that the first view update already uses the
				// saved sort order.
				tagSession.setSortOrder(library.getCurrentDatabase().itemSort.getSortOrder());
				coreTags.updateView(true, null);
			},
			err -> {
				throbber.onConfirm.run();
				try {
					// A true result means storage was changed, so the whole open runs again; any
					// exception thrown here is shown as a load failure.
					if (handleFailure(err)) {
						openDatabase(targetPath, dbName, isNew);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					controller.showError(String.format(UiStrings.dbLoadFailedMessage, ex.toString()));
				}
			});
	}

	/**
	 * Returns null when commonRoot maps the path onto itself, otherwise the path itself, which is
	 * passed to the session as the cloud folder.
	 */
	private Path cloudFolderOf(Path itemPath) {
		return VolumeLocator.commonRoot(null, itemPath).equals(itemPath)
			? null
			: itemPath;
	}

	private String describeDatabase(String dbName, Path targetPath) {
		var volName = VolumeLocator.volumeNameOf(targetPath);
		return String.format(UiStrings.onDriveFormat, dbName, volName);
	}

	private void onVolumesChanged() {
		ui.post(() -> {
			if (!tagSession.isDatabaseOpen() || rescanning) return;
			rescanning = true;
			rescanDrives();
		});
	}

	/**
	 * While the host, runner or bookmark controller is busy, a new daemon timer retries via
	 * RecheckTask after 3,000 ms and rescanning stays true. Otherwise the view refreshes only if
	 * the scan reports a selection. On error, the flag is cleared before the exception is
	 * rethrown.
	 */
	final void rescanDrives() {
		if (host.isExecuting() || controller.isBusy() || bookmarkController.isBusy()) {
			// пытаемся проверить позже
			new Timer(true).schedule(new RecheckTask(this), 3_000);
			return;
		}

		var throbber = new CallbackTag();
		throbber.name = UiStrings.rescanDrivesTitle;
		ui.execute(throbber);
		throbber.showMessage.call(UiStrings.scanningMessage);
		var selectionPresent = new Callback<Boolean>();
		controller.runAsync(
			() -> {
				selectionPresent.value = tagSession.rescanDrives();
			},
			() -> {
				throbber.onConfirm.run();
				reportUpdates();
				if (selectionPresent.value) {
					coreTags.updateView(false, null);
				}
				hasModelsCache = null;
				rescanning = false;
			},
			err -> {
				throbber.onConfirm.run();
				rescanning = false;
				throw new RuntimeException(err);
			});
	}

	/**
	 * Warns only when some drive is missing and errors exist. If any error is of kind VERSION,
	 * only those paths go into the version warning; otherwise every path goes into the generic
	 * scan warning.
	 */
	private void reportUpdates() {
		if (tagSession.allDrivesFound()) return;
		var errors = tagSession.getLoadErrors();
		if (errors.isEmpty()) return;

		var libraryErrs = errors.stream()
			.filter(
				error -> {
					if (error.second instanceof DriveLoadException) {
						var ex = (DriveLoadException) error.second;
						return ex.errorKind == DriveLoadError.VERSION;
					}
					return false;
				})
			.collect(Collectors.toCollection(ArrayList::new));
		if (!libraryErrs.isEmpty()) {
			var msg = String.format(UiStrings.drivesNewerMessage, joinItemPaths(libraryErrs));
			controller.showWarning(msg);
		} else {
			var msg = String.format(UiStrings.drivesScanErrorMessage, joinItemPaths(errors));
			controller.showWarning(msg);
		}
	}

	private String joinItemPaths(List<Pair<Path, DriveLoadException>> entries) {
		return entries.stream()
			.map(item -> item.first.toString())
			.collect(Collectors.joining("\n"));
	}

	private void deleteDrivePreview(Path targetPath, String dbName) {
		var previewPath = AppPaths.resolvePreviewDir(targetPath, dbName);
		FileOps.deleteRecursively(previewPath);
	}

	private void deleteHomePreview(String dbName) {
		var itemPreviewFolder = previewFolder(dbName);
		logger.info("itemPreviewFolder = " + itemPreviewFolder);
		FileOps.deleteRecursively(itemPreviewFolder);
	}

	/**
	 * Resolves to databases/<name>/item_preview under the application root; the panel setup and
	 * deleteHomePreview share it.
	 */
	Path previewFolder(String dbName) {
		return databaseFolder(dbName).resolve("item_preview");
	}

	private Path databaseFolder(String dbName) {
		return lanrerio.paths.AppPaths.getRootDir().resolve(Path.of("databases", dbName));
	}

	/**
	 * Returns true only when storage was changed and the open should be retried. Version and IO
	 * errors are only reported, and unknown exceptions are rethrown. An IoStorageException raised
	 * during repair is reported separately and yields false.
	 */
	private boolean handleFailure(Exception err) throws Exception {
		err.printStackTrace();
		var storage = tagSession.getWorkspace().getHistory().getStorage();
		try {
			if (err instanceof UnsupportedVersionException) {
				controller.showError(String.format(UiStrings.dbTooOldMessage, storage.getPath()));
				return false;
			} else if (err instanceof MultipleHeadsException) {
				return resolveConflicts(storage);
			} else if (err instanceof NoHeadsException || err instanceof ChainLoadException) {
				return offerRecovery((RuntimeException)err, storage);
			} else if (err instanceof IoStorageException) {
				IoStorageException ce = (IoStorageException)err;
				controller.showError(String.format(UiStrings.dbIoErrorMessage, ce.path));
				return false;
			} else {
				throw err;
			}
		} catch (IoStorageException ex) {
			ex.printStackTrace();
			controller.showError(String.format(UiStrings.repairIoErrorMessage, ex.path));
			return false;
		}
	}

	/**
	 * Lists each head by author and time. For exactly two heads with a found merge point, a merge
	 * entry is appended and preselected at index roots.size(); for example, heads 0 and 1 put the
	 * merge entry at 2. That choice replays both forward paths; picking a head adds it, given all
	 * current head ids. Index -1 returns false.
	 */
	private boolean resolveConflicts(BlockStorage storage) {
		controller.showError(String.format(UiStrings.dbConflictMessage, storage.getPath()));
		var roots = storage.getHeads();
		var blocks = roots.size() == 2 ? storage.getNodes() : null;
		List<Long> xForward = null;
		List<Long> yForward = null;
		if (roots.size() == 2) {
			try {
				var pair = Merger.findMergePoint(roots, blocks, () -> new TagSnapshot());
				if (pair != null) {
					xForward = pair.first;
					yForward = pair.second;
				}
			} catch (MissingBlockException e) {
				// ignore
			}
		}
		var headsTag = new StringListTag();
		headsTag.name = UiStrings.selectActualDbTitle;
		headsTag.values = roots.stream()
			.map(block -> formatTimestamp(block.author, block.date))
			.collect(Collectors.toCollection(ArrayList::new));
		if (xForward != null) {
			headsTag.values.add(UiStrings.mergeDatabasesTitle);
			headsTag.initialIndex = roots.size();
		}
		ui.execute(headsTag);
		if (headsTag.chosenIndex != -1) {
			if (headsTag.chosenIndex == roots.size()) {
				Merger.replay(roots, blocks, xForward, yForward, storage);
			} else {
				storage.addHead(roots.get(headsTag.chosenIndex).blockId, ChainUtils.headIds(roots));
			}
			return true;
		}
		return false;
	}

	/**
	 * Produces the author, a comma, then the day, short month, year and 24-hour time in the
	 * default locale.
	 */
	private String formatTimestamp(String author, long date) {
		var datePart = new SimpleDateFormat("d MMM yyyy 'at' HH:mm").format(new Date(date));
		return author + ", " + datePart;
	}

	/**
	 * Reload returns true so the open retries unchanged. The repair path asks again, then picks a
	 * leaf when no head exists or squashes the head otherwise. Any other reply returns false.
	 */
	private boolean offerRecovery(RuntimeException ex, BlockStorage storage) {
		var reply = controller.showMessage(
			UiStrings.errorTitle, ReplyKind.ERROR,
			String.format(UiStrings.dbNotSyncedMessage, storage.getPath(), describeError(ex)),
			new String[]{UiStrings.reloadButton, UiStrings.cancelButton, UiStrings.repairMenuAction},
			UiStrings.reloadButton);
		if (reply == UiStrings.reloadButton) {
			return true;
		} else if (reply == UiStrings.repairMenuAction) {
			reply = controller.showMessage(
				UiStrings.repairButton, ReplyKind.WARNING,
				UiStrings.confirmRepairMessage,
				UiStrings.cancelButton);
			if (reply == UiStrings.okButton) {
				if (ex instanceof NoHeadsException) {
					return resolveByPicking(storage);
				} else {
					return markStateChanged(storage);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private String describeError(RuntimeException ex) {
		if (ex instanceof NoHeadsException) {
			return UiStrings.headLostMessage;
		} else {
			var fileName = ((ChainLoadException)ex).path.getFileName().toString();
			return Utils.formatQuoted(UiStrings.blockLostMessage, fileName);
		}
	}

	/**
	 * A single leaf becomes the head without asking; otherwise the user picks one, and cancelling
	 * returns false with storage untouched.
	 */
	private boolean resolveByPicking(BlockStorage storage) {
		var blocks = ChainUtils.getLeaves(storage);
		Block head = null;
		if (blocks.size() == 1) {
			head = blocks.get(0);
		} else {
			head = pickOne(blocks);
		}
		if (head != null) {
			storage.addHead(head.id, null);
			return true;
		} else {
			return false;
		}
	}

	private Block pickOne(List<Block> blocks) {
		var headsTag = new StringListTag();
		headsTag.name = UiStrings.selectLastBlockTitle;
		headsTag.values = blocks.stream()
			.map(block -> formatTimestamp(block.author, block.date))
			.collect(Collectors.toCollection(ArrayList::new));
		ui.execute(headsTag);
		return headsTag.chosenIndex != -1
			? blocks.get(headsTag.chosenIndex)
			: null;
	}

	private boolean markStateChanged(BlockStorage storage) {
		ChainUtils.squashHead(storage, () -> {
			var meta = new TagSnapshot();
			meta.kind = HistoryAction.STATE;
			return meta;
		});
		return true;
	}

	/**
	 * Registry entries come first, so when a scanned Database folder has the same name, the
	 * registry's drive wins the deduplication.
	 */
	final List<Pair<Path, String>> collectDatabases() {
		var databases = listKnownDatabases();
		databases.addAll(scanFolders("Database"));
		return dedupeByName(databases);
	}

	final List<Pair<Path, String>> listKnownDatabases() {
		return library.getDatabases().stream()
			.map(db -> new Pair<>(Path.of(db.databaseDrive), db.databaseName))

			.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Keeps the first pair for each name, in order; for example (D1,a), (D2,a), (D2,b) gives
	 * (D1,a), (D2,b).
	 */
	private List<Pair<Path, String>> dedupeByName(List<Pair<Path, String>> items) {
		List<Pair<Path, String>> res = new ArrayList<>();
		for (var item : items) {
			if (indexOfName(res, item.second) == -1) {
				res.add(item);
			}
		}
		return res;
	}

	private int indexOfName(List<Pair<Path, String>> items, String name) {
		var last = items.size();
		for (var i = 0; i < last; i++) {
			if (items.get(i).second.equals(name)) return i;
		}
		return -1;
	}

	private List<Pair<Path, String>> scanFolders(String childName) {
		var res = new ArrayList<Pair<Path, String>>();
		for (var root : VolumeLocator.listRoots(null)) {
			var names = listMatchingFolders(root, childName);
			for (var name : names) {
				res.add(new Pair<Path, String>(root, name));
			}
		}
		return res;
	}

	/**
	 * Returns the last path segment of each child of the app dir that contains childName. A
	 * missing app dir or an UncheckedIOException gives an empty list; try-with-resources closes
	 * the listing stream.
	 */
	final List<String> listMatchingFolders(Path targetPath, String childName) {
		var dataPath = AppPaths.resolveAppDir(targetPath);
		if (!FileOps.exists(dataPath)) return new ArrayList<>();

		try (var lines = FileOps.list(dataPath)) {
			return lines
				.filter(dir -> FileOps.exists(dir.resolve(childName)))
				.map(dir -> {
					var subparts = PathUtils.splitPath(dir);
					return subparts[subparts.length - 1].toString();
				})
				.collect(Collectors.toCollection(ArrayList::new));
		} catch (UncheckedIOException ex) {
			logger.warning(ex.toString());
			return new ArrayList<>();
		}
	}

	final boolean hasModels() {
		if (hasModelsCache == null) {
			hasModelsCache = !findOrphanModels().isEmpty();
		}
		return hasModelsCache;
	}

	/**
	 * Model folders whose name matches no database are orphans; for example, models a and b with
	 * database a leave b. Only the first match per database name is removed.
	 */
	final List<Pair<Path, String>> findOrphanModels() {
		var discItems = scanFolders("Model");

		var allItems = collectDatabases();
		for (var item : allItems) {
			var ix = indexOfName(discItems, item.second);
			if (ix != -1) {
				discItems.remove(ix);
			}
		}
		return discItems;
	}

	/**
	 * The view is cleared before the session closes. Unselecting and saving keeps
	 * openCurrentDatabase from reopening this database on the next start.
	 */
	final void closeDatabase() {
		coreTags.clear();
		tagSession.closeDatabase();
		library.selectDatabase(null);
		library.save();
	}

	/**
	 * Saves on a normal exit while a database is open; after an error nothing is written.
	 */
	public void saveOnExit(boolean error) {
		if (!error && tagSession.isDatabaseOpen()) {
			library.save();
		}
	}
}
