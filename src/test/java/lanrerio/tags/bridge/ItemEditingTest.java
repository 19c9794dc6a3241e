package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.actions.CommandRequest;
import lanrerio.tags.AppDriver;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.tags.items.*;
import lanrerio.tags.model.BaseTag;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.model.CountTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.HeaderTag;
import lanrerio.tags.model.IdsTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model.TagNode;
import lanrerio.tags.model.TextTag;
import lanrerio.tags.model.TitleTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.sort.TagSession;
import lanrerio.tags.strings.UiStrings;

/** Issue "Editing": BookmarkController's handlers through TagController, as the program joins them. */
class ItemEditingTest {
	@TempDir
	static Path home;
	Path dir; // this test's folder under the home (files outside the home and the cloud folder can't be tagged)
	final Map<String, Consumer<CommandRequest>> reply = new ConcurrentHashMap<>();
	AppDriver app;
	volatile boolean cancelProgress, progressClosed;
	TagSession store;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, AppDriver.COMMON);
	}

	@BeforeEach
	void folder() throws Exception {
		dir = Files.createTempDirectory(home, "t");
	}

	/** Runs the program with a new database in a cloud folder, then the script. */
	void run(Consumer<AppDriver> script) throws Throwable {
		app = new AppDriver();
		for (String id : List.of(StringListTag.className, TripleTag.className, SearchTag.className, TextTag.className,
				CountTag.className, TagNode.className, TitleTag.className, HeaderTag.className,
				lanrerio.tags.model.ItemTag.className, lanrerio.tags.model.PairTag.className, IdsTag.className))
			app.answer(id, r -> reply.getOrDefault(id, x -> {}).accept(r));
		app.answer(CallbackTag.className, r -> { // the progress dialog: no dialog is shown in these tests
			CallbackTag t = (CallbackTag) r;
			t.onConfirm = () -> progressClosed = true;
			if (cancelProgress && t.onDismiss != null)
				t.onDismiss.run();
		});
		app.answer(DetailTag.className, r -> { // message boxes take their default button unless the test answers
			DetailTag t = (DetailTag) r;
			t.answer = t.defaultButton != null ? t.defaultButton : t.buttons[0];
			reply.getOrDefault(DetailTag.className, x -> {}).accept(r);
		});
		int code = app.run(a -> {
			Path cloud = dir.resolve("cloud");
			lanrerio.paths.FileOps.createDirectories(cloud);
			reply.put(StringListTag.className, r -> ((StringListTag) r).chosenIndex = ((StringListTag) r).values.size() - 1);
			reply.put(TripleTag.className, r -> ((TripleTag) r).third = cloud.toString());
			reply.put(SearchTag.className, r -> ((SearchTag) r).values = new String[] { dir.getFileName().toString() });
			a.exec(new GapTag());
			AppDriver.waitFor(() -> a.ui(() -> a.controller.getAppRunner().getConfig().getCurrentDatabase() != null
					&& a.controller.getCoreTags().getTagTable().isDatabaseOpen()));
			store = a.controller.getCoreTags().getTagTable();
			script.accept(a);
		});
		assertEquals(0, code);
	}

	/** A panel in the detail pane confirmed by the user after the request is shown, with these fields. */
	<T extends BaseTag> void confirm(String id, Consumer<T> fields) {
		// as the real panel: the request returns first, the user confirms later
		reply.put(id, r -> new Thread(() -> app.ui(() -> {
			@SuppressWarnings("unchecked")
			T t = (T) r;
			fields.accept(t);
			t.enabled = true;
			t.onAction.run();
		})).start());
	}

	List<Item> items() {
		return app.ui(() -> store.listItems(new TagQuery(), new ItemFilter()));
	}

	Item item(String name) {
		return items().stream().filter(i -> name.equals(i.isLink() ? i.asLink().title : i.asFile().getDisplayName()))
				.findFirst().orElse(null);
	}

	int tag(String name) {
		return app.ui(() -> store.getTagTree().keys().stream().filter(id -> id >= 0 && store.getTagTree().get(id).name.equals(name))
				.findFirst().orElse(-1));
	}

	Path path(Item item) {
		return app.ui(() -> store.getItemInfo(item.driveId).path);
	}

	int newTag(int parent, String name) {
		reply.put(SearchTag.className, r -> ((SearchTag) r).values = new String[] { name });
		app.exec(new WordTag(parent));
		return tag(name);
	}

	Item newLink(String url, String title) {
		confirm(lanrerio.tags.model.PairTag.className, (lanrerio.tags.model.PairTag t) -> t.second = title);
		app.exec(new LabelTextTag(url));
		AppDriver.waitFor(() -> item(title) != null);
		return item(title);
	}

	List<Item> addFiles(NewFilesPolicy policy, Path... files) {
		int before = items().size();
		confirm(lanrerio.tags.model.ItemTag.className, (lanrerio.tags.model.ItemTag t) -> {
			t.kind = policy;
			t.comment = ""; // comment and URL fields left empty
			t.url = "";
		});
		progressClosed = false;
		app.exec(new ListPathTag(List.of(files)));
		AppDriver.waitFor(() -> progressClosed && items().size() == before + files.length);
		return List.of(files).stream().map(f -> item(f.getFileName().toString())).collect(Collectors.toList());
	}

	Path file(String name) throws Exception {
		Path p = dir.resolve("src").resolve(name);
		Files.createDirectories(p.getParent());
		return Files.writeString(p, name);
	}

	List<String> messages() {
		synchronized (app.shown) {
			return app.shown.stream().filter(r -> r instanceof DetailTag).map(r -> ((DetailTag) r).message)
					.collect(Collectors.toCollection(ArrayList::new));
		}
	}

	@Test
	void newEditMoveDeleteTags() throws Throwable {
		run(a -> {
			int work = newTag(-1, "Work");
			assertTrue(work >= 0);
			newTag(-1, "work"); // a taken name
			assertTrue(messages().contains(String.format(UiStrings.wrongTagNameMessage, "\"work\"")), messages().toString());

			reply.put(CountTag.className, r -> {
				((CountTag) r).name = "Job";
				((CountTag) r).color = "255 0 0";
				((CountTag) r).confirmed = true;
			});
			a.exec(new NumberTag(work));
			TagInfo job = a.ui(() -> store.getTagTree().get(work));
			assertEquals("Job", job.name);
			assertEquals("255 0 0", job.color);

			int child = newTag(work, "Child");
			assertFalse(a.enabled(new PairTag(work, child)), "onto a child");
			assertFalse(a.enabled(new PairTag(work, work)), "onto itself");
			a.exec(new PairTag(child, -1));
			assertEquals(-1, (int) a.ui(() -> store.getTagTree().getParent(child)));

			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(work)));
			newLink("http://a.example/", "A");
			a.exec(new OrderTag(work));
			assertTrue(messages().stream().anyMatch(m -> m.contains(String.format(UiStrings.tagInUseMessage, 1))));
			assertFalse(a.ui(() -> store.getTagTree().contains(work)));
			assertEquals(0, item("A").location.size());
		});
	}

	@Test
	void addChangeAndRemoveItemTags() throws Throwable {
		run(a -> {
			int x = newTag(-1, "X"), y = newTag(-1, "Y");
			int l1 = newLink("http://1.example/", "one").driveId, l2 = newLink("http://2.example/", "two").driveId;
			a.exec(new CountedTag(List.of(l1, l2), x));
			assertEquals(List.of(x), item("one").location.toList());
			assertEquals(List.of(x), item("two").location.toList());

			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(y))); // the tags picked in the tree
			confirm(HeaderTag.className, t -> {});
			a.exec(new ArrowTag(List.of(l1)));
			AppDriver.waitFor(() -> item("one").location.toList().equals(List.of(y)));

			a.exec(new ChoiceTag(List.of(l1, l2)));
			assertTrue(messages().contains(UiStrings.noCommonTagsMessage));
			reply.put(TagNode.className, r -> ((TagNode) r).selectedIds = Set.of(x));
			a.exec(new ChoiceTag(List.of(l2)));
			assertEquals(0, item("two").location.size());
		});
	}

	@Test
	void newNoteIsAFileInTheVaultWithTheSelectedTags() throws Throwable {
		run(a -> {
			int x = newTag(-1, "X");
			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(x)));
			confirm(TitleTag.className, (TitleTag t) -> t.name = "Plan");
			a.exec(new MarkTag());
			AppDriver.waitFor(() -> item("Plan") != null);
			FileItem note = item("Plan").asFile();
			assertTrue(note.hasFolder());
			assertEquals(List.of(x), note.location.toList());
			assertTrue(Files.isRegularFile(path(note)));
			assertTrue(path(note).startsWith(dir.resolve("cloud")));
		});
	}

	@Test
	void editLinkAndFile() throws Throwable {
		Path f = file("f.txt");
		run(a -> {
			Item link = newLink("http://old.example/", "old");
			reply.put(SearchTag.className, r -> ((SearchTag) r).values = new String[] { "http://new.example/", "new" });
			a.exec(new MatchTag(List.of(link.driveId)));
			assertEquals("http://new.example/", item("new").asLink().url);

			Item file = addFiles(NewFilesPolicy.LINK, f).get(0);
			reply.put(SearchTag.className, r -> ((SearchTag) r).values = new String[] { "g.txt", "a comment", "http://g.example/" });
			a.exec(new MatchTag(List.of(file.driveId)));
			FileItem g = item("g.txt").asFile();
			assertEquals("a comment", g.comment);
			assertEquals("http://g.example/", g.url);
			assertTrue(Files.exists(dir.resolve("src/g.txt")));
			assertFalse(Files.exists(f));
		});
	}

	@Test
	void addFilesCopiedAndAlreadyStored() throws Throwable {
		Path f1 = file("a.txt"), f2 = file("b.txt");
		run(a -> {
			reply.put(lanrerio.tags.model.ItemTag.className, r -> new Thread(() -> a.ui(() -> ((BaseTag) r).onAction.run())).start());
			a.exec(new ListPathTag(List.of(f1, f2))); // Cancel
			AppDriver.waitFor(() -> !a.ui(() -> a.controller.getBookmarkController().isBusy()));
			assertEquals(0, items().size());

			cancelProgress = true; // Cancel pressed in the progress dialog before the first file
			confirm(lanrerio.tags.model.ItemTag.className, (lanrerio.tags.model.ItemTag t) -> {
				t.kind = NewFilesPolicy.COPY;
				t.comment = "";
				t.url = "";
			});
			progressClosed = false;
			a.exec(new ListPathTag(List.of(f1, f2)));
			AppDriver.waitFor(() -> progressClosed);
			assertEquals(0, items().size());
			cancelProgress = false;

			List<Item> added = addFiles(NewFilesPolicy.COPY, f1, f2);
			for (Item i : added) {
				assertTrue(i.asFile().hasFolder());
				assertTrue(Files.exists(path(i)));
			}
			assertTrue(Files.exists(f1));
			assertEquals(NewFilesPolicy.COPY, a.ui(() -> a.controller.getAppRunner().getConfig().getCurrentDatabase().newFilesPolicy));

			a.exec(new TrailTag(List.of(path(added.get(0))))); // stored already: selected
			assertTrue(a.shown.stream().anyMatch(r -> r instanceof IdsTag && ((IdsTag) r).ids.equals(List.of(added.get(0).driveId))));
			a.exec(new lanrerio.tags.items.TextTag("no such name")); // the search hides them
			a.exec(new TrailTag(List.of(path(added.get(0)))));
			assertTrue(messages().contains(UiStrings.taggedNotVisibleMessage));
			assertEquals(2, items().size());
		});
	}

	@Test
	void toVaultFromVaultToDriveToFolderExport() throws Throwable {
		Path f = file("v.txt"), w = file("w.txt");
		Path out = Files.createDirectories(dir.resolve("out")), export = Files.createDirectories(dir.resolve("export"));
		Path moved = Files.createDirectories(dir.resolve("moved"));
		run(a -> {
			Item v = addFiles(NewFilesPolicy.LINK, f).get(0);
			assertTrue(a.enabled(new BinTag(List.of(v.driveId))));
			a.exec(new BinTag(List.of(v.driveId))); // default button: Move to Vault
			AppDriver.waitFor(() -> item("v.txt").asFile().hasFolder() && path(v) != null);
			assertFalse(Files.exists(f));
			assertTrue(Files.exists(path(v)));

			List<Path> drives = new ArrayList<>();
			reply.put(StringListTag.className, r -> {
				drives.addAll(((StringListTag) r).values.stream().map(Path::of).collect(Collectors.toList()));
				((StringListTag) r).chosenIndex = 0; // the home drive
			});
			a.exec(new SliceTag(List.of(v.driveId)));
			AppDriver.waitFor(() -> path(v).startsWith(home) && !path(v).startsWith(dir.resolve("cloud")));
			assertTrue(Files.exists(path(v)));

			reply.put(TripleTag.className, r -> ((TripleTag) r).third = out.toString());
			a.exec(new PlainTag(List.of(v.driveId)));
			AppDriver.waitFor(() -> !item("v.txt").asFile().hasFolder() && path(v) != null);
			assertEquals(out.resolve("v.txt"), path(v));
			assertTrue(Files.exists(out.resolve("v.txt")));

			Item wi = addFiles(NewFilesPolicy.LINK, w).get(0);
			reply.put(TripleTag.className, r -> ((TripleTag) r).third = moved.toString());
			a.exec(new TokenTag(List.of(wi.driveId)));
			AppDriver.waitFor(() -> moved.resolve("w.txt").equals(path(wi)));
			assertTrue(Files.exists(moved.resolve("w.txt")));

			reply.put(TripleTag.className, r -> ((TripleTag) r).third = export.toString());
			a.exec(new BasicTag(List.of(v.driveId, wi.driveId)));
			AppDriver.waitFor(() -> Files.exists(export.resolve("v.txt")) && Files.exists(export.resolve("w.txt")));
			assertTrue(Files.exists(out.resolve("v.txt")));
		});
	}

	@Test
	void deleteItemsAndTheirFiles() throws Throwable {
		Path f = file("d.txt");
		run(a -> {
			Item link = newLink("http://d.example/", "d");
			Item file = addFiles(NewFilesPolicy.LINK, f).get(0);
			reply.put(DetailTag.className, r -> { // confirm, and delete the linked files too
				DetailTag t = (DetailTag) r;
				t.answer = List.of(t.buttons).contains(UiStrings.yesButton) ? UiStrings.yesButton : t.defaultButton;
			});
			a.exec(new IconTag(List.of(link.driveId, file.driveId)));
			AppDriver.waitFor(() -> items().isEmpty());
			assertFalse(Files.exists(f));
		});
	}

	@Test
	void findLostFileAndFilesInFolder() throws Throwable {
		Path f1 = file("l1.txt"), f2 = file("l2.txt");
		Path moved = Files.createDirectories(dir.resolve("moved"));
		run(a -> {
			List<Item> added = addFiles(NewFilesPolicy.LINK, f1, f2);
			try {
				Files.move(f1, moved.resolve("l1.txt"));
				Files.move(f2, moved.resolve("l2.txt"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			a.exec(new lanrerio.tags.items.IndexTag()); // Reload: now the files are lost
			int l1 = added.get(0).driveId, l2 = added.get(1).driveId;
			AppDriver.waitFor(() -> a.ui(() -> store.isDatabaseOpen() && store.canFindFile(l1) && store.canFindFile(l2)));
			reply.put(TextTag.className, r -> ((TextTag) r).text = moved.resolve("l1.txt").toString());
			a.exec(new QuotaTag(List.of(l1)));
			assertEquals(moved.resolve("l1.txt"), path(item("l1.txt")));
			assertFalse(a.enabled(new QuotaTag(List.of(l1))));
			reply.put(TripleTag.className, r -> ((TripleTag) r).third = moved.toString());
			a.exec(new RouteTag(List.of(l2)));
			assertEquals(moved.resolve("l2.txt"), path(item("l2.txt")));
		});
	}

	@Test
	void itemLimitWithoutSubscription() throws Throwable {
		Path bulk = Files.createDirectories(dir.resolve("bulk"));
		List<Path> files = new ArrayList<>();
		for (int i = 0; i < 1001; i++)
			files.add(Files.createFile(bulk.resolve(i + ".txt")));
		run(a -> {
			addFiles(NewFilesPolicy.LINK, files.subList(0, 990).toArray(new Path[0]));
			assertFalse(messages().stream().anyMatch(m -> m.contains("more items")));
			addFiles(NewFilesPolicy.LINK, files.get(990));
			assertTrue(messages().contains("You can add 9 more items\nYou will need to buy subscription after\nCheck subscription: Help->Subscription"));
			addFiles(NewFilesPolicy.LINK, files.subList(991, 1000).toArray(new Path[0]));
			assertEquals(1000, items().size());

			String refused = "You need to buy subscription to add more items\nCheck subscription: Help->Subscription";
			a.exec(new ListPathTag(List.of(files.get(1000))));
			assertEquals(refused, messages().get(messages().size() - 1));
			a.exec(new LabelTextTag("http://over.example/")); // a dropped URL, as a bookmark
			assertEquals(2, messages().stream().filter(refused::equals).count());
			reply.put(TitleTag.className, r -> { throw new AssertionError("no panel past the limit"); });
			a.exec(new MarkTag());
			assertEquals(3, messages().stream().filter(refused::equals).count());
			assertEquals(1000, items().size());
		});
	}

	@Test
	void filesRefusedBeforeThePanel() throws Throwable {
		Path a1 = file("a1.txt"), b1 = Files.writeString(Files.createDirectories(dir.resolve("other")).resolve("b1.txt"), "b");
		Path outside = Files.createTempFile("outside", ".txt"); // not under the home nor a database folder
		Path folder = Files.createDirectories(dir.resolve("folder")), inner = Files.writeString(folder.resolve("inner.txt"), "i");
		try {
			run(a -> {
				reply.put(lanrerio.tags.model.ItemTag.className, r -> { throw new AssertionError("no panel"); });
				a.exec(new ListPathTag(List.of(a1, b1)));
				assertTrue(messages().contains(UiStrings.cantTagManyFoldersMessage));
				a.exec(new ListPathTag(List.of(outside)));
				assertTrue(messages().contains(String.format(UiStrings.cantTagInFolderMessage, outside.getParent())));
				assertEquals(0, items().size());

				addFiles(NewFilesPolicy.LINK, folder);
				int before = messages().size();
				confirm(lanrerio.tags.model.ItemTag.className, (lanrerio.tags.model.ItemTag t) -> {
					t.kind = NewFilesPolicy.LINK;
					t.comment = "";
					t.url = "";
				});
				a.exec(new ListPathTag(List.of(inner))); // refused when the add runs
				AppDriver.waitFor(() -> messages().size() > before);
				assertEquals(String.format(UiStrings.taggedInsideTaggedMessage, folder), messages().get(before));
				assertEquals(1, items().size());
			});
		} finally {
			Files.delete(outside);
		}
	}

	@Test
	void nameConflictsInTargetFolderSkipOrAbort() throws Throwable {
		Path w = file("w.txt"), x = file("x.txt"), y = file("y.txt"), target = Files.createDirectories(dir.resolve("target"));
		for (String n : List.of("w.txt", "x.txt", "y.txt"))
			Files.writeString(target.resolve(n), "other");
		run(a -> {
			List<Item> added = addFiles(NewFilesPolicy.LINK, w, x, y);
			String skip = String.format(UiStrings.moveToFolderError, "w.txt"), abort = String.format(UiStrings.moveToFolderError, "x.txt");
			reply.put(DetailTag.className, r -> {
				DetailTag t = (DetailTag) r;
				if (t.message.equals(abort))
					t.answer = UiStrings.abortButton;
			});
			reply.put(TripleTag.className, r -> ((TripleTag) r).third = target.toString());
			a.exec(new TokenTag(added.stream().map(i -> i.driveId).collect(Collectors.toList()))); // default button: Skip
			AppDriver.waitFor(() -> messages().contains(abort) && added.stream().allMatch(i -> path(i) != null));
			assertTrue(messages().contains(skip));
			assertFalse(messages().contains(String.format(UiStrings.moveToFolderError, "y.txt")));
			assertEquals(List.of(w, x, y), added.stream().map(this::path).collect(Collectors.toList()));
			assertTrue(Files.exists(w) && Files.exists(x) && Files.exists(y));
		});
		assertEquals("other", Files.readString(target.resolve("w.txt")));
	}

	@Test
	void sourceThatCantBeDeletedIsLeftBehind() throws Throwable {
		Path ro = file("ro.txt");
		org.junit.jupiter.api.Assumptions.assumeTrue(
				new ProcessBuilder("chattr", "+i", ro.toString()).start().waitFor() == 0, "chattr +i works here");
		try {
			run(a -> {
				reply.put(DetailTag.className, r -> {
					DetailTag t = (DetailTag) r;
					if (List.of(t.buttons).contains(UiStrings.skipButton))
						t.answer = UiStrings.skipButton;
				});
				Item added = addFiles(NewFilesPolicy.COLLECT, ro).get(0);
				assertTrue(messages().contains(String.format(UiStrings.deleteSourceErrorMessage, ro)));
				assertTrue(added.asFile().hasFolder());
				assertTrue(Files.exists(path(added)));
				assertTrue(Files.exists(ro));
			});
		} finally {
			new ProcessBuilder("chattr", "-i", ro.toString()).start().waitFor();
		}
	}

	@Test
	void filesOnADisconnectedDriveAreNotDeleted() throws Throwable {
		Path f = file("gone.txt");
		run(a -> {
			Item item = addFiles(NewFilesPolicy.LINK, f).get(0);
			String db = dir.getFileName().toString();
			try { // the home drive goes: its mark is no longer there
				Files.move(lanrerio.tags.AppPaths.resolveDriveFile(home, db), dir.resolve("drive.json"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			a.exec(new lanrerio.tags.items.IndexTag()); // Reload
			AppDriver.waitFor(() -> a.ui(() -> store.isDatabaseOpen() && store.getItemInfo(item.driveId).path == null));
			assertFalse(a.enabled(new QuotaTag(List.of(item.driveId))));
			reply.put(DetailTag.className, r -> {
				DetailTag t = (DetailTag) r;
				if (List.of(t.buttons).contains(UiStrings.yesButton))
					t.answer = UiStrings.yesButton;
			});
			a.exec(new IconTag(List.of(item.driveId)));
			AppDriver.waitFor(() -> items().isEmpty());
			assertTrue(messages().contains(String.format(UiStrings.disconnectedFilesNotDeletedMessage, 1)));
			assertTrue(Files.exists(f));
		});
	}
}
