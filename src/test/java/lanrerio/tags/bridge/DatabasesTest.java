package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.AppPaths;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.tags.items.EdgeTag;
import lanrerio.tags.items.FlagTag;
import lanrerio.tags.items.GapTag;
import lanrerio.tags.items.HashTag;
import lanrerio.tags.items.IndexTag;
import lanrerio.tags.items.JumpTag;
import lanrerio.tags.items.NodeTag;
import lanrerio.tags.items.QueueTag;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.sort.TagSession;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.TagTree;
import lanrerio.util.Utils;

// The database life cycle (LicenseCoordinator, BookmarkController's history handlers) through TagController
// and the views as TagApp joins them; databases live in temporary folders used as cloud folders.
class DatabasesTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, null);
	}

	// a database "db" in a new cloud folder, filled as the program would fill it
	static Path cloudDb(Consumer<TagManager> fill) throws Exception {
		Path folder = Files.createTempDirectory(home, "cloud");
		fill.accept(AppDriver.openDb(folder, "db"));
		return folder;
	}

	// settings.json with this database selected, so that the program opens it at start
	static void select(Path folder) throws Exception {
		AppDriver.writeSettings(Path.of(System.getProperty("user.home"), ".tags4info"),
				"{\"database-name\":\"db\",\"database-drive\":\"" + folder + "\"}", 0, AppDriver.COMMON);
	}

	static LicenseCoordinator coordinator(AppDriver app) {
		return app.controller.getLicenseCoordinator();
	}

	static String title(AppDriver app) {
		return app.ui(() -> {
			for (Shell s : Display.getCurrent().getShells())
				if (s.getText().startsWith(UiStrings.appName))
					return s.getText();
			return "";
		});
	}

	static Set<String> tagNames(AppDriver app) {
		return app.ui(() -> coordinator(app).tagSession.getTagTree().getChildValues(-1).stream().map(t -> t.name)
				.collect(Collectors.toSet()));
	}

	static void waitOpen(AppDriver app, String name) {
		AppDriver.waitFor(() -> coordinator(app).tagSession.isDatabaseOpen() && title(app).contains(name) && !app.ui(() -> app.controller.getAppRunner().isBusy()));
	}

	static List<String> messages(AppDriver app) {
		synchronized (app.shown) {
			return app.shown.stream().filter(r -> r instanceof DetailTag).map(r -> ((DetailTag) r).message)
					.collect(Collectors.toCollection(ArrayList::new));
		}
	}

	static void pick(AppDriver app, Consumer<StringListTag> choice) {
		app.answer(StringListTag.className, r -> choice.accept((StringListTag) r));
	}

	@Test
	void newDatabaseInACloudFolder() throws Throwable {
		AppDriver.writeSettings(AppDriver.COMMON);
		Path cloud = Files.createTempDirectory(home, "cloud");
		Files.createDirectories(AppPaths.resolveUserDir(cloud, "Taken"));
		List<String> names = new ArrayList<>(List.of("", "a/b", "Taken", "Fresh"));
		AppDriver app = new AppDriver();
		pick(app, t -> t.chosenIndex = t.values.size() - 1); // "Select cloud folder..."
		app.answer(TripleTag.className, r -> ((TripleTag) r).third = cloud.toString());
		app.answer(SearchTag.className, r -> ((SearchTag) r).values = new String[] {names.remove(0)});
		assertEquals(0, app.run(a -> {
			a.exec(new GapTag());
			waitOpen(a, "Fresh");
			assertEquals(List.of(Utils.formatQuoted(UiStrings.wrongDbNameMessage, ""),
					Utils.formatQuoted(UiStrings.wrongDbNameMessage, "a/b"),
					String.format(UiStrings.dbNameUsedMessage, AppPaths.resolveUserDir(cloud, "Taken"))),
					messages(a).subList(1, 4));
		}));
		assertTrue(Files.isDirectory(AppPaths.resolveDatabaseDir(cloud, "Fresh")));
		String settings = Files.readString(home.resolve(".tags4info/settings.json"));
		assertTrue(settings.contains("\"database-name\": \"Fresh\"") && settings.contains("\"current-database-index\": 0"), settings);
	}

	@Test
	void openReloadAndCloseDatabase() throws Throwable {
		AppDriver.writeSettings(AppDriver.COMMON);
		Path cloud = cloudDb(m -> {
			TagInfo work = m.addTag(-1, TagInfo.empty().withName("Work"));
			m.addLink("http://a.example/", "A", TagSet.of(work.id));
		});
		List<String> progress = Collections.synchronizedList(new ArrayList<>());
		AppDriver app = new AppDriver();
		pick(app, t -> t.chosenIndex = t.values.size() - 1); // "Database in cloud folder..."
		app.answer(TripleTag.className, r -> ((TripleTag) r).third = cloud.toString());
		app.answer(CallbackTag.className, r -> ((CallbackTag) r).showMessage = progress::add);
		assertEquals(0, app.run(a -> {
			a.exec(new HashTag());
			waitOpen(a, "db");
			assertEquals(List.of(UiStrings.loadingMessage), progress);
			assertEquals(Set.of("Work"), tagNames(a));
			assertEquals(1, a.ui(() -> coordinator(a).tagSession.getCount()));

			a.exec(new IndexTag()); // Reload
			AppDriver.waitFor(() -> progress.size() == 2);
			waitOpen(a, "db");
			assertEquals(Set.of("Work"), tagNames(a));

			a.exec(new EdgeTag()); // Close
			assertFalse(a.ui(() -> coordinator(a).tagSession.isDatabaseOpen()));
			assertEquals(UiStrings.appName, title(a).trim());
			assertFalse(a.enabled(new IndexTag()));
		}));
		String settings = Files.readString(home.resolve(".tags4info/settings.json"));
		assertTrue(settings.contains("\"current-database-index\": -1") && settings.contains(cloud.toString()), settings);
	}

	@Test
	void importOldDatabaseAfterItsDriveIsConnected() throws Throwable {
		AppDriver.writeSettings(AppDriver.COMMON);
		Path dir = AppPaths.resolveUserDir(home, "Old");
		write(dir.resolve("Model/model_data.json"), "{\"version\":1,\"drives\":[{\"id\":3,\"uid\":42}]}");
		write(dir.resolve("Model/Tags/1.json"), "{\"id\":1,\"name\":\"Work\"}");
		write(dir.resolve("Model/Tags/2.json"), "{\"id\":2,\"name\":\"Sub\",\"parent-id\":1}");
		write(dir.resolve("Model/Items/1.json"), "{\"index\":1,\"item\":{\"type\":\"file\",\"date\":200,"
				+ "\"drive\":3,\"folder\":\"5\",\"name\":\"f.txt\",\"comment\":\"http://c.example/\"},\"tags\":[1]}");
		write(dir.resolve("Model/Items/2.json"), "{\"index\":2,\"item\":{\"type\":\"link\",\"date\":100,\"url\":\"http://a.example/\",\"title\":\"A\"},\"tags\":[2]}");
		write(dir.resolve("Model/Items/3.json"), "{\"index\":3,\"item\":{\"type\":\"app\",\"date\":300,\"name\":\"x\",\"path\":\"/x\"},\"tags\":[]}");
		write(dir.resolve("Files/5/f.txt"), "hello");
		AppDriver app = new AppDriver();
		pick(app, t -> t.chosenIndex = t.values.indexOf(String.format(UiStrings.onDriveFormat, "Old", UiStrings.computerLabel)));
		// the drive of the file is not connected: connect it (its drive_data.json appears) and rescan
		app.answer(DetailTag.className, r -> {
			DetailTag t = (DetailTag) r;
			t.answer = t.defaultButton != null ? t.defaultButton : t.buttons[0];
			if (t.message.equals(UiStrings.importDisconnectedWarning)) {
				write(AppPaths.resolveAppDir(home).resolve("drive_data.json"), "{\"uid\":42}");
				t.answer = UiStrings.rescanDrivesButton;
			}
		});
		assertEquals(0, app.run(a -> {
			AppDriver.waitFor(() -> a.enabled(new FlagTag()));
			a.exec(new FlagTag());
			waitOpen(a, "Old");
			assertEquals(List.of(UiStrings.importDisconnectedWarning), messages(a).subList(1, 2));
			assertEquals(Set.of("Work"), tagNames(a));
			TagSession m = coordinator(a).tagSession;
			assertEquals(1, a.ui(() -> m.getTagTree().getParent(2)));
			assertEquals(2, a.ui(() -> m.getCount())); // the app item is left out
			FileItem file = a.ui(() -> m.getItemAt(1));
			assertEquals(List.of("http://c.example/", "", TagSet.of(1)), List.of(file.url, file.comment, file.location)); // a URL comment is the URL
			assertEquals(dir.resolve("Files/5/f.txt"), a.ui(() -> m.getItemInfo(1).path));
			assertEquals(100_000L, a.ui(() -> m.<Item>getItemAt(2).date)); // seconds to milliseconds
			assertFalse(a.enabled(new FlagTag()));
		}));
	}

	@Test
	void snapshotUndoAndRedo() throws Throwable {
		Path source = Files.createTempDirectory(home, "src").resolve("note.txt");
		Files.writeString(source, "note");
		List<Integer> ids = new ArrayList<>();
		Path cloud = cloudDb(m -> {
			m.addTag(-1, TagInfo.empty().withName("Work"));
			ids.addAll(m.importFiles(List.of(source), "", "", Item.EMPTY, NewFilesPolicy.COLLECT, false, AppDriver.FAIL));
		});
		select(cloud);
		AppDriver app = new AppDriver(); // the confirmations take their default button
		assertEquals(0, app.run(a -> {
			waitOpen(a, "db");
			Path vault = a.ui(() -> coordinator(a).tagSession.getItemInfo(ids.get(0)).path);
			assertFalse(Files.exists(source));
			assertEquals(UiStrings.undoMenuLabel + " " + UiStrings.addFilesAction, a.ui(() -> a.controller.query(new QueueTag())));

			a.exec(new QueueTag()); // Undo: the file goes back where it came from
			AppDriver.waitFor(() -> Files.exists(source) && !a.ui(() -> a.controller.getAppRunner().isBusy()));
			assertFalse(Files.exists(vault));
			assertEquals(0, a.ui(() -> coordinator(a).tagSession.getCount()));
			assertEquals(UiStrings.redoMenuLabel + " " + UiStrings.addFilesAction, a.ui(() -> a.controller.query(new NodeTag())));

			a.exec(new NodeTag()); // Redo
			AppDriver.waitFor(() -> Files.exists(vault) && !a.ui(() -> a.controller.getAppRunner().isBusy()));
			assertFalse(Files.exists(source));
			assertEquals(1, a.ui(() -> coordinator(a).tagSession.getCount()));

			a.exec(new JumpTag()); // Snapshot: nothing is left to undo
			assertFalse(a.enabled(new QueueTag()));
			assertEquals(List.of(String.format(UiStrings.confirmUndoMessage, UiStrings.addFilesAction),
					String.format(UiStrings.confirmRedoMessage, UiStrings.addFilesAction), UiStrings.confirmSnapshotMessage),
					messages(a));
		}));
		assertFalse(tree(cloud, "tester").canUndo());
	}

	static TagTree tree(Path folder, String author) {
		return AppDriver.openTree(AppPaths.resolveDatabaseDir(folder, "db"), author);
	}

	static Path headFile(Path folder) throws Exception {
		try (var files = Files.list(AppPaths.resolveDatabaseDir(folder, "db"))) {
			return files.filter(f -> f.getFileName().toString().startsWith("head_")).findFirst().get();
		}
	}

	// opens each folder in turn through "Open database" / "Database in cloud folder..."
	static AppDriver opener(List<Path> folders) {
		AppDriver app = new AppDriver();
		app.answer(TripleTag.className, r -> ((TripleTag) r).third = folders.remove(0).toString());
		return app;
	}

	@Test
	void loadFailures() throws Throwable {
		AppDriver.writeSettings(AppDriver.COMMON);
		Path newer = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("One")));
		Path head = headFile(newer);
		Files.writeString(head, Files.readString(head).replace("\"version\":1", "\"version\":2"));
		Path broken = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("One")));
		head = headFile(broken);
		Files.delete(head);
		Files.createDirectory(head); // a head that can't be read
		Path twoHeads = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("Base")));
		TagTree a = tree(twoHeads, "a"), b = tree(twoHeads, "b"); // two computers change it apart
		a.addTag(-1, TagInfo.empty().withName("FromA"));
		a.applyAction(HistoryAction.NEW_TAG);
		b.addTag(-1, TagInfo.empty().withName("FromB"));
		b.applyAction(HistoryAction.NEW_TAG);
		List<Path> lost = new ArrayList<>();
		Path lostBlock = cloudDb(m -> {
			m.addTag(-1, TagInfo.empty().withName("Lost"));
			var storage = m.getWorkspace().getHistory().getStorage();
			lost.add(storage.pathOf(storage.getHeads().get(0).blockId));
			m.addTag(-1, TagInfo.empty().withName("Kept"));
		});
		Files.delete(lost.get(0));
		Path lostHead = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("Last")));
		Files.delete(headFile(lostHead));
		Path noMerge = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("Base")));
		TagTree x1 = tree(noMerge, "x"), y1 = tree(noMerge, "y"); // both rename the same tag: no merge point
		x1.updateTag(x1.getTagIndex().getChildValues(-1).get(0).withName("X"));
		x1.applyAction(HistoryAction.EDIT_TAG);
		y1.updateTag(y1.getTagIndex().getChildValues(-1).get(0).withName("Y"));
		y1.applyAction(HistoryAction.EDIT_TAG);
		AppDriver app = opener(new ArrayList<>(List.of(newer, broken, twoHeads, lostBlock, lostHead, noMerge)));
		pick(app, t -> t.chosenIndex = t.values.size() - 1); // "Database in cloud folder..."; with two heads: "Merge"
		app.answer(DetailTag.className, r -> {
			DetailTag t = (DetailTag) r;
			t.answer = t.buttons.length == 3 && t.buttons[2] == UiStrings.repairMenuAction ? UiStrings.repairMenuAction : t.message.equals(UiStrings.confirmRepairMessage) ? UiStrings.okButton
					: t.defaultButton != null ? t.defaultButton : t.buttons[0];
		});
		assertEquals(0, app.run(x -> {
			x.exec(new HashTag());
			AppDriver.waitFor(() -> messages(x).size() == 2 && !x.ui(() -> x.controller.getAppRunner().isBusy()));
			assertEquals(String.format(UiStrings.dbTooOldMessage, AppPaths.resolveDatabaseDir(newer, "db")), messages(x).get(1));
			assertFalse(x.ui(() -> coordinator(x).tagSession.isDatabaseOpen()));

			x.exec(new HashTag());
			AppDriver.waitFor(() -> messages(x).size() == 3 && !x.ui(() -> x.controller.getAppRunner().isBusy()));
			assertTrue(messages(x).get(2).startsWith(String.format(UiStrings.dbIoErrorMessage, "")), messages(x).get(2));
			assertFalse(x.ui(() -> coordinator(x).tagSession.isDatabaseOpen()));

			x.exec(new HashTag()); // two heads: merged
			waitOpen(x, "db");
			assertEquals(String.format(UiStrings.dbConflictMessage, AppPaths.resolveDatabaseDir(twoHeads, "db")), messages(x).get(3));
			assertEquals(Set.of("Base", "FromA", "FromB"), tagNames(x));

			x.exec(new HashTag()); // a lost block: repaired
			AppDriver.waitFor(() -> messages(x).size() == 6);
			waitOpen(x, "db");
			assertTrue(messages(x).get(4).contains(Utils.formatQuoted(UiStrings.blockLostMessage,
					lost.get(0).getFileName().toString())), messages(x).get(4));
			assertEquals(UiStrings.confirmRepairMessage, messages(x).get(5));
			assertTrue(tagNames(x).contains("Kept"), tagNames(x).toString());

			x.exec(new HashTag()); // no head: the last block becomes the head
			AppDriver.waitFor(() -> tagNames(x).equals(Set.of("Last")));
			assertTrue(messages(x).get(6).contains(UiStrings.headLostMessage), messages(x).get(6));
			assertEquals(UiStrings.confirmRepairMessage, messages(x).get(7));

			x.exec(new HashTag()); // no merge point: only the heads are offered; the last one picked stays
			AppDriver.waitFor(() -> tagNames(x).size() == 1 && !tagNames(x).contains("Last"));
			List<String> heads = app.shown.stream().filter(r -> r instanceof StringListTag).map(r -> ((StringListTag) r).values)
					.reduce((first, last) -> last).get();
			assertEquals(2, heads.size());
			assertEquals(Set.of(heads.get(1).startsWith("x") ? "X" : "Y"), tagNames(x));
			assertEquals(1, AppPaths.resolveDatabaseDir(noMerge, "db").toFile().list((dir, name) -> name.startsWith("head_")).length);
		}));
	}

	// the drive file of a database folder is of a newer version, or unreadable; the database folder is read-only
	@Test
	void driveFileAndReadOnlyErrors() throws Throwable {
		AppDriver.writeSettings(AppDriver.COMMON);
		List<Path> folders = new ArrayList<>();
		for (String drive : new String[] {"{\"version\":2,\"id\":1}", "{"}) {
			Path source = Files.createTempDirectory(home, "src").resolve("a.txt");
			Files.writeString(source, "a");
			Path folder = cloudDb(m -> m.importFiles(List.of(source), "", "", Item.EMPTY, NewFilesPolicy.COLLECT, true, AppDriver.FAIL)); // to cloud
			Files.writeString(AppPaths.resolveDriveFile(folder, "db"), drive);
			folders.add(folder);
		}
		Path readOnly = cloudDb(m -> m.addTag(-1, TagInfo.empty().withName("One")));
		folders.add(readOnly);
		Path dbDir = AppPaths.resolveDatabaseDir(readOnly, "db");
		AppDriver app = opener(new ArrayList<>(folders));
		pick(app, t -> t.chosenIndex = t.values.size() - 1);
		try {
			assertEquals(0, app.run(x -> {
				x.exec(new HashTag());
				waitOpen(x, "db");
				AppDriver.waitFor(() -> messages(x).size() == 2);
				assertEquals(String.format(UiStrings.drivesNewerMessage, folders.get(0)), messages(x).get(1));

				x.exec(new HashTag());
				AppDriver.waitFor(() -> messages(x).size() == 3);
				assertEquals(String.format(UiStrings.drivesScanErrorMessage, folders.get(1)), messages(x).get(2));

				x.exec(new HashTag());
				AppDriver.waitFor(() -> x.ui(() -> coordinator(x).tagSession.getTagTree().getChildValues(-1).size() == 1));
				Assumptions.assumeTrue(makeReadOnly(dbDir), "can't make a folder read-only here");
				x.exec(new JumpTag()); // snapshot: nothing can be written
				AppDriver.waitFor(() -> messages(x).size() == 5);
				assertEquals(String.format(UiStrings.dbFolderReadOnlyMessage, dbDir), messages(x).get(4));
			}));
		} finally {
			run("chattr", "-i", dbDir.toString());
			dbDir.toFile().setWritable(true);
		}
	}

	// a read-only folder; the super user writes anywhere unless the folder is immutable
	static boolean makeReadOnly(Path dir) {
		dir.toFile().setWritable(false, false);
		if (Files.isWritable(dir))
			run("chattr", "+i", dir.toString());
		return !Files.isWritable(dir);
	}

	static void run(String... command) {
		try {
			new ProcessBuilder(command).redirectErrorStream(true).start().waitFor();
		} catch (Exception e) {
			// no such tool: the folder stays as it is
		}
	}

	static void write(Path file, String text) {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
