package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.AppDriver;
import lanrerio.tags.Item;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.items.AltTag;
import lanrerio.tags.items.AnchorTag;
import lanrerio.tags.items.CountedTag;
import lanrerio.tags.items.CursorTag;
import lanrerio.tags.items.DeltaTag;
import lanrerio.tags.items.EntryTag;
import lanrerio.tags.items.FrameTag;
import lanrerio.tags.items.GapTag;
import lanrerio.tags.items.GridTag;
import lanrerio.tags.items.HeaderTag;
import lanrerio.tags.items.LabelTextTag;
import lanrerio.tags.items.ListPathTag;
import lanrerio.tags.items.MatchTag;
import lanrerio.tags.items.OptionTag;
import lanrerio.tags.items.WidgetTag;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.items.XmlTag;
import lanrerio.tags.items.XrefTag;
import lanrerio.tags.items.YardTag;
import lanrerio.tags.items.YieldTag;
import lanrerio.tags.items.ZipTag;
import lanrerio.tags.listing.TagPanel;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.PairTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.scroll.TagRow;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.listing.table.TableView;
import lanrerio.tags.viewer.ImageViewer;
import lanrerio.util.Utils;
import lanrerio.widgets.ClearableText;

// Item actions (issue 9) on a database of three PNG files, a text file and two web links to a local page.
class ItemActionsTest {
	@TempDir
	static Path home;
	static HttpServer server;
	static String pageUrl, plainUrl, fileUrl;

	@BeforeAll
	static void setUp() throws Throwable {
		AppDriver.home(home, AppDriver.COMMON);
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String base = "http://localhost:" + server.getAddress().getPort();
		serve("/page", "text/html", ("<html><head><meta property=\"og:image\" content=\"" + base + "/img.png\"></head></html>").getBytes(StandardCharsets.UTF_8));
		serve("/plain", "text/html", "<html><body>no image</body></html>".getBytes(StandardCharsets.UTF_8));
		serve("/img.png", "image/png", png(80, 60));
		server.start();
		pageUrl = base + "/page";
		plainUrl = base + "/plain";
		fileUrl = base + "/file";
		Path pics = Files.createDirectories(home.resolve("pics"));
		for (String name : new String[] {"a.png", "b.png", "c.png"})
			Files.write(pics.resolve(name), png(400, 300));
		Files.writeString(pics.resolve("note.txt"), "a note");
		makeDatabase(a -> {
			add(a, List.of(pics.resolve("a.png"), pics.resolve("b.png"), pics.resolve("c.png")), "", "");
			add(a, List.of(pics.resolve("note.txt")), "a comment", fileUrl);
			for (String url : new String[] {pageUrl, plainUrl}) {
				int n = items(a).size() + 1;
				AppDriver.waitFor(() -> a.enabled(new LabelTextTag(url)));
				a.exec(new LabelTextTag(url));
				AppDriver.waitFor(() -> items(a).size() == n);
			}
			a.exec(new WordTag(-1)); // new tag "T" (SearchTag)
			AppDriver.waitFor(() -> tagId(a) != null);
			a.exec(new CountedTag(ids(a, "a.png"), tagId(a))); // Add to items
			AppDriver.waitFor(() -> a.ui(() -> a.controller.getCoreTags().getTagTable().getItemAt(id(a, "a.png")).location.size() == 1));
		});
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	/** Makes database "db" on the home drive through the program's own New database, then runs the script on it. */
	static void makeDatabase(Consumer<AppDriver> script) throws Throwable {
		AppDriver app = new AppDriver()
				.answer(StringListTag.className, r -> ((StringListTag) r).chosenIndex = 0)
				.answer(SearchTag.className, r -> ((SearchTag) r).values = new String[] {UiStrings.newTagTitle.equals(((SearchTag) r).name) ? "T" : "db"})
				.answer(lanrerio.tags.model.ItemTag.className, r -> confirm((lanrerio.tags.model.ItemTag) r, t -> {
					t.kind = NewFilesPolicy.LINK; // files stay where they are
					t.comment = addComment[0];
					t.url = addComment[1];
				}))
				.answer(PairTag.className, r -> confirm((PairTag) r, t -> t.second = "Title " + t.first));
		app.run(a -> {
			a.exec(new GapTag());
			AppDriver.waitFor(() -> a.controller.getCoreTags().getTagTable().isDatabaseOpen());
			script.accept(a);
		});
	}

	static String[] addComment = {"", ""};

	/** Adds the files with this comment and URL through the "Add files" panel. */
	static void add(AppDriver a, List<Path> files, String comment, String url) {
		addComment[0] = comment;
		addComment[1] = url;
		int n = items(a).size() + files.size();
		AppDriver.waitFor(() -> a.enabled(new ListPathTag(files)));
		a.exec(new ListPathTag(files));
		AppDriver.waitFor(() -> items(a).size() == n);
	}

	static Integer tagId(AppDriver a) {
		return a.ui(() -> {
			var tags = a.controller.getCoreTags().getTagTable().getTagTree();
			return tags.keys().stream().filter(k -> tags.get(k) != null && "T".equals(tags.get(k).name)).findFirst().orElse(null);
		});
	}

	/** Presses OK on a detail pane panel once the program has shown it. */
	static <T extends lanrerio.tags.model.BaseTag> void confirm(T tag, Consumer<T> fill) {
		fill.accept(tag);
		tag.enabled = true;
		Display.getCurrent().asyncExec(tag.onAction);
	}

	/** The items in the table; none while the database is still loading. */
	static List<Item> items(AppDriver a) {
		return a.ui(() -> {
			TableView view = (TableView) field(a.view.getPageBinder(), "tableView");
			return view == null || view.getView() == null ? List.<Item>of() : view.getView().getItems();
		});
	}

	/** Runs the program on the database made in setUp, and the script once its six items show. */
	static void run(Consumer<AppDriver> script) throws Throwable {
		AppDriver app = new AppDriver().answer(SearchTag.className, r -> ((SearchTag) r).values = new String[] {"a.png", "new comment", ""}); // Edit: OK
		app.run(a -> {
			AppDriver.waitFor(() -> items(a).size() == 6);
			script.accept(a);
		});
	}

	static void serve(String path, String type, byte[] body) {
		server.createContext(path, x -> {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
	}

	static byte[] png(int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static int id(AppDriver a, String name) {
		return items(a).stream().filter(it -> it.isFile() ? it.asFile().name.equals(name) : it.asLink().url.equals(name))
				.findFirst().get().driveId;
	}

	static List<Integer> ids(AppDriver a, String... names) {
		List<Integer> list = new ArrayList<>();
		for (String name : names)
			list.add(id(a, name));
		return list;
	}

	/** What the stand-in opener (stubs/xdg-open, first on PATH) was asked to open. */
	static List<String> opened() throws Exception {
		Path log = Path.of(System.getenv().getOrDefault("XDG_OPEN_LOG", "/tmp/xdg-open.log"));
		return Files.exists(log) ? Files.readAllLines(log) : List.of();
	}

	static boolean wasOpened(String what) {
		try {
			return opened().contains(what);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses a key in the viewer, as the user does. */
	static void key(AppDriver a, int keyCode) {
		a.ui(() -> {
			Control canvas = (Control) field(a.view.getDetailsBinder(), "canvas");
			Event e = new Event();
			e.keyCode = keyCode;
			e.character = keyCode == SWT.ESC ? SWT.ESC : 0;
			canvas.notifyListeners(SWT.KeyDown, e);
		});
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static TagRow table(AppDriver a) {
		return ((TableView) field(a.view.getPageBinder(), "tableView")).getView();
	}

	static List<Integer> selectedIds(AppDriver a) {
		return a.ui(() -> {
			List<Integer> list = new ArrayList<>();
			for (int row : table(a).getSelectedRows())
				list.add(table(a).getItems().get(row).driveId);
			return list;
		});
	}

	static String runForMessage(AppDriver a, ActionRequest r) {
		int before = a.shown.size();
		a.exec(r);
		return a.shown.subList(before, a.shown.size()).stream().filter(m -> m instanceof DetailTag)
				.map(m -> ((DetailTag) m).message).findFirst().orElse(null);
	}

	@Test
	void viewsImagesNextAndEscSelectsTheLastShown() throws Throwable {
		run(a -> {
			ImageViewer viewer = a.view.getDetailsBinder();
			List<Integer> viewable = items(a).stream().filter(it -> it.isFile() && it.asFile().name.endsWith(".png")).map(it -> it.driveId).toList();
			a.exec(new EntryTag(viewable.subList(0, 1)));
			assertTrue(a.ui(viewer::isOpen));
			key(a, SWT.ARROW_RIGHT); // one item: the viewer walks all viewable items of the table
			key(a, SWT.ESC);
			assertFalse(a.ui(viewer::isOpen));
			assertEquals(viewable.subList(1, 2), selectedIds(a));

			a.exec(new WidgetTag(ids(a, "a.png", "c.png"))); // double-click or Enter
			assertTrue(a.ui(viewer::isOpen), "viewable items are viewed when the setting is on");
			key(a, SWT.ARROW_RIGHT);
			key(a, SWT.ARROW_RIGHT); // many items: only those
			key(a, SWT.ESC);
			assertEquals(ids(a, "c.png"), selectedIds(a));

			a.controller.getAppRunner().getConfig().common.openViewableItemsInViewer = false;
			a.exec(new WidgetTag(ids(a, "b.png")));
			assertFalse(a.ui(viewer::isOpen));
			AppDriver.waitFor(() -> wasOpened(home.resolve("pics/b.png").toString()));
		});
	}

	@Test
	void opensItemsOpensFileUrlAndSelectsItemTags() throws Throwable {
		run(a -> {
			a.exec(new XmlTag(ids(a, "a.png", pageUrl)));
			AppDriver.waitFor(() -> wasOpened(home.resolve("pics/a.png").toString()) && wasOpened(pageUrl));
			a.exec(new AltTag(ids(a, "note.txt")));
			AppDriver.waitFor(() -> wasOpened(fileUrl));
			a.exec(new ZipTag(ids(a, "note.txt")));
			AppDriver.waitFor(() -> wasOpened("nautilus -s " + home.resolve("pics/note.txt")));

			a.exec(new YardTag(ids(a, "a.png")));
			CoreTags core = a.controller.getCoreTags();
			assertEquals(List.of(tagId(a)), a.ui(() -> core.getSelection().conditions.stream().map(c -> c.tag).toList()));
			assertEquals(ids(a, "a.png"), a.ui(() -> items(a).stream().map(it -> it.driveId).toList()), "the table shows the items with those tags");
		});
	}

	@Test
	void copiesTextsAndFilesToTheClipboard() throws Throwable {
		run(a -> {
			Clipboard clipboard = a.view.getBinder().getClipboard();
			Map<ActionRequest, String> texts = Map.of(
					new XrefTag(ids(a, "note.txt")), "note.txt",
					new AnchorTag(ids(a, "note.txt")), home.resolve("pics/note.txt").toString(),
					new FrameTag(ids(a, "note.txt")), fileUrl,
					new CursorTag(ids(a, "note.txt")), "a comment",
					new GridTag(ids(a, pageUrl)), "Title " + pageUrl,
					new HeaderTag(ids(a, pageUrl)), pageUrl);
			texts.forEach((r, text) -> {
				a.exec(r);
				assertEquals(text, a.ui(() -> clipboard.getContents(TextTransfer.getInstance())), r.getId());
			});
			a.exec(new DeltaTag(ids(a, "a.png", "b.png")));
			assertArrayEquals(new String[] {home.resolve("pics/a.png").toString(), home.resolve("pics/b.png").toString()},
					(String[]) a.ui(() -> clipboard.getContents(FileTransfer.getInstance())));
		});
	}

	@Test
	void showsProperties() throws Throwable {
		run(a -> {
			int note = id(a, "note.txt");
			a.ui(() -> Display.getCurrent().asyncExec(() -> a.controller.execute(new OptionTag(List.of(note)))));
			AppDriver.waitFor(() -> a.ui(() -> propertiesShell() != null));
			List<String> values = a.ui(() -> {
				Shell shell = propertiesShell();
				List<String> list = new ArrayList<>();
				collectTexts(shell, list);
				shell.close();
				return list;
			});
			assertEquals("note.txt", values.get(0));
			assertTrue(values.containsAll(List.of(fileUrl, "a comment", home.resolve("pics/note.txt").toString())), values.toString());
			assertTrue(values.stream().anyMatch(v -> v.endsWith(" b")), "size: " + values);
		});
	}

	static Shell propertiesShell() {
		for (Shell s : Display.getCurrent().getShells())
			for (Shell child : s.getShells())
				if (child.getText().equals(UiStrings.itemPropertiesTitle))
					return child;
		return null;
	}

	static void collectTexts(Composite parent, List<String> out) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text)
				out.add(((Text) c).getText());
			else if (c instanceof Composite)
				collectTexts((Composite) c, out);
		}
	}

	@Test
	void refreshesWebLinkPreviews() throws Throwable {
		run(a -> {
			Path folder = home.resolve(".tags4info/databases/db/item_preview");
			int page = id(a, pageUrl), plain = id(a, plainUrl);
			assertFalse(a.enabled(new YieldTag(ids(a, "a.png"))));
			a.exec(new YieldTag(List.of(page, plain)));
			AppDriver.waitFor(() -> Files.exists(folder.resolve(page + ".png")) && Files.exists(folder.resolve(plain + ".na")));
			AppDriver.waitFor(() -> a.ui(() -> previewSize(a, page)).equals(new Point(80, 60))); // the table shows the page's image
		});
	}

	/** Size of the item's picture in the table, 100 pixels wide at most. */
	static Point previewSize(AppDriver a, int id) {
		TagRow table = table(a);
		int row = table.getItems().stream().map(it -> it.driveId).toList().indexOf(id);
		GC gc = new GC(table.getRootControl());
		try {
			return table.getHandler(0).getCell(row).measure(gc, 100, SWT.DEFAULT);
		} finally {
			gc.dispose();
		}
	}

	@Test
	void dragsItemsOutOfTheTable() throws Throwable {
		run(a -> {
			Item first = items(a).get(0);
			String expected = first.isLink() ? first.asLink().url : home.resolve("pics").resolve(first.asFile().name).toString();
			java.awt.Robot robot = robot();
			Point from = a.ui(() -> table(a).getRootControl().toDisplay(40, 10));
			ClearableText search = a.ui(() -> ((TagPanel) field(a.view.getPageBinder(), "tagPanel")).searchField);
			Point to = a.ui(() -> search.toDisplay(20, search.getSize().y / 2));
			mouse(robot, SWT.MouseMove, from);
			mouse(robot, SWT.MouseDown, from);
			mouse(robot, SWT.MouseUp, from);
			robot.delay(600); // no double click
			mouse(robot, SWT.MouseDown, from);
			for (int i = 1; i <= 10; i++)
				mouse(robot, SWT.MouseMove, new Point(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10));
			mouse(robot, SWT.MouseUp, to);
			AppDriver.waitFor(() -> a.ui(search::getText).equals(expected) || a.ui(search::getText).length() > 0);
			assertEquals(expected, a.ui(search::getText));
		});
	}

	static java.awt.Robot robot() {
		try {
			return new java.awt.Robot();
		} catch (java.awt.AWTException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void itemsOnADisconnectedDriveGiveAMessage() throws Throwable {
		Path driveFile = home.resolve("Tags4info/db/drive.json");
		String saved = Files.readString(driveFile);
		Files.writeString(driveFile, saved.replaceAll("\"id\":\\d+", "\"id\":7")); // the pictures' drive is not there
		try {
			run(a -> {
				List<Integer> file = ids(a, "a.png");
				assertFalse(a.enabled(new EntryTag(file)), "View");
				assertFalse(a.enabled(new DeltaTag(file)), "copy the file itself");
				String message = Utils.formatQuoted(UiStrings.fileOnDisconnectedDriveMessage, "a.png");
				assertEquals(message, runForMessage(a, new XmlTag(file)), "Open");
				assertEquals(message, runForMessage(a, new ZipTag(file)), "Show in file manager");
				assertEquals(message, runForMessage(a, new WidgetTag(file)), "double-click");
				assertEquals(message, runForMessage(a, new MatchTag(file)), "Edit");
			});
		} finally {
			Files.writeString(driveFile, saved);
		}
	}

	@Test
	void viewIsOnlyForViewableItems() throws Throwable {
		run(a -> {
			assertTrue(a.enabled(new EntryTag(ids(a, "a.png", "b.png"))));
			for (List<Integer> ids : List.of(ids(a, "note.txt"), ids(a, pageUrl), ids(a, "a.png", "note.txt")))
				assertFalse(a.enabled(new EntryTag(ids)), "View " + ids);
		});
	}

	@Test
	void oneItemActionsAreOffForMany() throws Throwable {
		run(a -> {
			List<Integer> one = ids(a, "note.txt"), two = ids(a, "note.txt", "a.png");
			for (java.util.function.Function<List<Integer>, ActionRequest> r : List.<java.util.function.Function<List<Integer>, ActionRequest>>of(
					ZipTag::new, XrefTag::new, AnchorTag::new, FrameTag::new, CursorTag::new, OptionTag::new, YardTag::new, AltTag::new)) {
				assertTrue(a.enabled(r.apply(one)), r.apply(one).getId());
				assertFalse(a.enabled(r.apply(two)), r.apply(two).getId());
			}
			assertTrue(a.enabled(new DeltaTag(two)), "the files themselves, many at once");
			assertFalse(a.enabled(new DeltaTag(ids(a, "a.png", pageUrl))), "not with a web link");
		});
	}

	/** Moves, presses or releases the mouse as the user does (X test events). */
	static void mouse(java.awt.Robot robot, int type, Point at) {
		robot.mouseMove(at.x, at.y);
		if (type == SWT.MouseDown)
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		if (type == SWT.MouseUp)
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(type == SWT.MouseMove ? 100 : 300);
	}


}
