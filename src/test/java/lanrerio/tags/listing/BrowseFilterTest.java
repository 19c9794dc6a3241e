package lanrerio.tags.listing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lanrerio.tags.AppDriver;
import lanrerio.tags.Item;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.tags.ViewMode;
import lanrerio.tags.items.EdgeTag;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.scroll.ResizableColumns;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.tree.TagCanvas2;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.CursorCache;

// Browse and filter (issue 6): the clicks of the tag tree, toolbar, type grid, search field, sort and view popups,
// and the status bar, on a database of three web links, four files and a folder.
class BrowseFilterTest {
	@TempDir
	static Path home;
	static Path root;
	static int animals, cats, dogs, work;
	static final List<String> ALL = List.of("album", "cat pics", "dog video", "kitten.png", "notes.bin", "plan.pdf", "report.txt", "zoo");

	@BeforeAll
	static void makeDatabases() throws Exception {
		System.setProperty("user.home", home.toString());
		root = Files.createDirectories(home.resolve("dbroot"));
		Path src = Files.createDirectories(home.resolve("files"));
		AppDriver.openDb(root, "empty");
		TagManager m = AppDriver.openDb(root, "db");
		animals = m.addTag(-1, TagInfo.empty().withName("Animals")).id;
		cats = m.addTag(animals, TagInfo.empty().withName("Cats")).id;
		dogs = m.addTag(animals, TagInfo.empty().withName("Dogs")).id;
		work = m.addTag(-1, TagInfo.empty().withName("Work")).id;
		m.addLink("http://cats.example/", "cat pics", TagSet.of(cats));
		m.addLink("https://www.youtube.com/watch?v=dog", "dog video", TagSet.of(dogs));
		m.addLink("http://zoo.example/", "zoo", TagSet.of(animals));
		Object[][] files = {{"kitten.png", TagSet.of(cats)}, {"report.txt", TagSet.of(work)}, {"plan.pdf", TagSet.of(work, dogs)},
				{"notes.bin", Item.EMPTY}, {"album", Item.EMPTY}};
		for (Object[] f : files) {
			Path p = f[0].equals("album") ? Files.createDirectories(src.resolve("album")) : Files.write(src.resolve((String) f[0]), new byte[10]);
			m.importFiles(List.of(p), "", "", (TagSet) f[1], NewFilesPolicy.LINK, false, AppDriver.FAIL);
		}
	}

	@BeforeEach
	void selectDb() throws Exception {
		settings("db");
	}

	/** settings.json with both databases, the named one open, and default view and sort settings. */
	static void settings(String db) throws Exception {
		String dbs = "{\"database-name\":\"db\",\"database-drive\":\"" + root + "\"},{\"database-name\":\"empty\",\"database-drive\":\"" + root + "\"}";
		AppDriver.writeSettings(home.resolve(".tags4info"), dbs, db.equals("db") ? 0 : 1, AppDriver.COMMON);
	}

	static JsonObject saved() throws Exception {
		return JsonParser.parseString(Files.readString(home.resolve(".tags4info/settings.json"))).getAsJsonObject();
	}

	static JsonObject db(JsonObject settings) {
		return settings.getAsJsonArray("databases").get(0).getAsJsonObject();
	}

	static TagListingView v(AppDriver a) {
		return a.view.getPageBinder();
	}

	/** Waits until the database is open and shown. */
	static TagListingView open(AppDriver a, int count) {
		AppDriver.waitFor(() -> a.ui(() -> v(a).active && v(a).getItems().size() == count));
		return v(a);
	}

	static List<String> names(AppDriver a) {
		return a.ui(() -> v(a).getItems().stream().map(i -> i.isFile() ? i.asFile().name : i.asLink().title).collect(Collectors.toList()));
	}

	static List<String> sortedNames(AppDriver a) {
		List<String> names = new ArrayList<>(names(a));
		Collections.sort(names);
		return names;
	}

	static List<TagCondition> conditions(AppDriver a) {
		return a.ui(() -> new ArrayList<>(a.controller.getCoreTags().getSelection().conditions));
	}

	/** A left click as the mouse gives it: move there, press, release. */
	static void click(Control c, Point p) {
		for (int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
			Event e = new Event();
			e.x = p.x;
			e.y = p.y;
			e.button = type == SWT.MouseMove ? 0 : 1;
			c.notifyListeners(type, e);
		}
	}

	static void click(Control c) {
		click(c, new Point(c.getSize().x / 2, c.getSize().y / 2));
	}

	/** The middle of the tag's label in the tree, or of the arrow just left of it. */
	static Point find(TagCanvas2 tree, int id, boolean arrow) {
		Point size = tree.getSize();
		for (int y = 0; y < size.y; y++) {
			int left = -1, right = -1;
			for (int x = 0; x < size.x; x++)
				if (tree.getTagAt(new Point(x, y)) == id) {
					if (left == -1)
						left = x;
					right = x;
				}
			if (left != -1) {
				int bottom = y;
				while (tree.getTagAt(new Point(left, bottom + 1)) == id)
					bottom++;
				return new Point(arrow ? left - 6 : (left + right) / 2, (y + bottom) / 2);
			}
		}
		return null;
	}

	/** Clicks a tag's label or arrow in the tree (nothing may throw on the UI thread: the program takes it for a crash). */
	static void clickTag(AppDriver a, int id, boolean arrow) {
		TagCanvas2 tree = v(a).tagTree;
		Point p = a.ui(() -> find(tree, id, arrow));
		assertTrue(p != null, "no tag " + id);
		a.ui(() -> click(tree, p));
	}

	static <T> List<T> findAll(Control c, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(findAll(child, type));
		return found;
	}

	static void select(Button b, boolean on) {
		b.setSelection(on);
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void tagTreeClicksChipsExcludeAndArrows() throws Throwable {
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			clickTag(a, animals, false);
			assertEquals(List.of("cat pics", "dog video", "kitten.png", "plan.pdf", "zoo"), sortedNames(a));
			assertEquals(animals, conditions(a).get(0).tag);
			assertTrue(a.ui(() -> v.tagTree.isTagHighlighted(animals)));
			clickTag(a, animals, false); // again: the condition goes
			assertEquals(ALL, sortedNames(a));
			assertTrue(conditions(a).isEmpty());

			clickTag(a, work, false);
			a.ui(() -> {
				Event chip = new Event();
				chip.data = work;
				v.tagCanvas.notifyListeners(SWT.Selection, chip); // the chip above the table
			});
			assertEquals(ALL, sortedNames(a));

			clickTag(a, animals, true); // the arrow opens the tag
			assertTrue(a.ui(() -> v.tagTree.isTagExpanded(animals)));
			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(cats).asExcluded())); // "Exclude" in the tag menu
			assertEquals(List.of("album", "dog video", "notes.bin", "plan.pdf", "report.txt", "zoo"), sortedNames(a));
			assertTrue(a.ui(() -> v.tagTree.isTagExpanded(animals)), "the tree is rebuilt with the tag still open");
			// "Other" (items of the tag itself) under Animals, none under the excluded Cats, which has no children
			assertTrue(a.ui(() -> v.tagTree.hasTag(TagHierarchy.otherIdOf(animals)) && !v.tagTree.hasTag(TagHierarchy.otherIdOf(cats))));
		});
	}

	@Test
	void homeClearsConditionsTypeGridAndSearch() throws Throwable {
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(work)));
			a.ui(() -> {
				List<boolean[]> masks = v.checkGrid.getValues();
				masks.get(1)[0] = true; // Files
				v.checkGrid.setValues(masks);
				v.checkGrid.notifyListeners(SWT.Selection, new Event());
				((Text) v.tagPanel.searchField.getChildren()[0]).setText("p");
			});
			assertEquals(List.of("plan.pdf", "report.txt"), sortedNames(a));
			a.ui(() -> click(v.tagPanel.homeButton));
			assertEquals(ALL, sortedNames(a));
			assertTrue(conditions(a).isEmpty());
			assertEquals("", a.ui(() -> v.tagPanel.searchField.getText()));
			assertTrue(a.ui(() -> v.checkGrid.getValues().stream().allMatch(m -> !m[0] && !m[1])));
			assertTrue(a.ui(() -> a.controller.getCoreTags().getFilter().isEmpty()));
		});
	}

	@Test
	void showTagsButtonAndHintPopupAfterNewTag() throws Throwable {
		AppDriver app = new AppDriver().answer(SearchTag.className, r -> ((SearchTag) r).values = new String[] {"Birds"});
		app.run(a -> {
			TagListingView v = open(a, 8);
			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(work)));
			assertFalse(a.ui(() -> v.tagTree.hasTag(cats)), "only the tags of the items shown");
			a.ui(() -> click(v.tagPanel.tagsButton));
			assertTrue(a.ui(() -> a.controller.getCoreTags().isFlatMode() && v.tagTree.hasTag(cats)));
			a.ui(() -> click(v.tagPanel.tagsButton));
			assertFalse(a.ui(() -> a.controller.getCoreTags().isFlatMode() || v.tagTree.hasTag(cats)));

			// a new tag turns the mode on (the database's auto "Show tags" setting) and says so
			a.exec(new WordTag(-1));
			assertTrue(a.ui(() -> a.controller.getCoreTags().isFlatMode() && v.tagPanel.tagsButton.isSelected()));
			// the hint popup lies over the window's content: its text, "Don't show again" and "Got it"
			assertTrue(a.ui(() -> findAll(v.shell.getChildren()[0], Label.class).stream().anyMatch(l -> l.getText().equals(UiStrings.showTagsModeHint))));
			List<Button> buttons = a.ui(() -> findAll(v.shell.getChildren()[0], Button.class));
			assertEquals(2, buttons.size());
			a.ui(() -> {
				select(buttons.get(0), true);
				buttons.get(1).notifyListeners(SWT.Selection, new Event());
			});
			assertFalse(a.ui(() -> a.controller.getAppRunner().getConfig().common.showShowTagsModePopup));
		});
		assertFalse(saved().getAsJsonObject("common").get("show-show-tags-mode-popup").getAsBoolean());
	}

	@Test
	void typeGridKeepsTheTickedTypes() throws Throwable {
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			// rows: Web links, Video, Other; Files, Images, Documents, Folders, Other
			boolean[][][] cases = {
					{{false, false, false}, {false, true, false, false, false}},
					{{false, false, false}, {false, false, true, true, true}}, // Images unticked
					{{true, false, false}, {false, false, false, false, false}},
					{{false, true, false}, {false, false, false, true, false}}};
			List<List<String>> shown = new ArrayList<>();
			for (boolean[][] masks : cases) {
				a.ui(() -> {
					v.checkGrid.setValues(List.of(masks));
					v.checkGrid.notifyListeners(SWT.Selection, new Event());
				});
				shown.add(sortedNames(a));
			}
			assertEquals(List.of(List.of("kitten.png"), List.of("album", "notes.bin", "plan.pdf", "report.txt"),
					List.of("cat pics", "dog video", "zoo"), List.of("album", "dog video")), shown);
		});
	}

	@Test
	void searchKeepsItemsWhoseNameOrTitleMatches() throws Throwable {
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			Text field = a.ui(() -> (Text) v.tagPanel.searchField.getChildren()[0]);
			a.ui(() -> field.setText("PICS"));
			assertEquals(List.of("cat pics"), names(a));
			a.ui(() -> field.setText(".p"));
			assertEquals(List.of("kitten.png", "plan.pdf"), sortedNames(a));
			assertEquals(".p", a.ui(() -> a.controller.getCoreTags().getFilter().text));
		});
	}

	@Test
	void sortPopupResortsAndSavesTheOrder() throws Throwable {
		List<List<String>> orders = new ArrayList<>();
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			for (int i = 0; i < 2; i++) { // Name, then Name again: the other direction
				a.ui(() -> {
					click(v.tagPanel.sortButton);
					for (SortOrderBar bar : findAll(v.shell, SortOrderBar.class)) {
						Event e = new Event();
						e.data = 2;
						bar.getChildren()[0].notifyListeners(SWT.Selection, e);
					}
					click(v.tagPanel.sortButton);
				});
				orders.add(names(a));
			}
			assertEquals(SortKey.NAME, a.ui(() -> v.sortSettings.getSortOrder().key));
		});
		List<String> reversed = new ArrayList<>(orders.get(1));
		Collections.reverse(reversed);
		assertEquals(orders.get(0), reversed);
		assertTrue(orders.get(0).equals(ALL) || reversed.equals(ALL), orders.toString());
		assertEquals(2, db(saved()).getAsJsonObject("item-sort").get("current").getAsInt());
	}

	@Test
	void viewOptionsKeysAndColumnWidths() throws Throwable {
		double[] shares = new double[2];
		int[] width = new int[1];
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			Control canvas = a.ui(() -> v.tableView.getContainer().getCanvas());
			a.ui(() -> {
				click(canvas, new Point(200, 10)); // the first row
				key(canvas, 'v', (char) 0); // Ctrl+V
			});
			assertEquals(ViewMode.PREVIEW, a.ui(() -> v.viewSettings.getCurrent().mode));
			assertFalse(a.ui(() -> v.tableView.getView() instanceof ResizableColumns));
			a.ui(() -> key(canvas, 0, '=')); // Ctrl+=
			assertEquals(2, a.ui(() -> v.viewSettings.getCurrent().size));
			a.ui(() -> key(canvas, 'v', (char) 0));
			assertTrue(a.ui(() -> v.tableView.getView() instanceof ResizableColumns));

			a.ui(() -> { // view options: hide the Tags column
				click(v.tagPanel.viewButton);
				findAll(v.shell, Label.class).stream().filter(l -> l.getText().equals(UiStrings.tagsLabel))
						.forEach(l -> findAll(l.getParent(), Button.class).forEach(b -> select(b, false)));
				click(v.tagPanel.viewButton);
			});
			assertFalse(a.ui(() -> v.viewSettings.getTable().columns.get(1).visible));

			// drag the separator after the Name column 60 pixels to the left, on the selected first row
			int x = a.ui(() -> {
				for (int i = 0; i < canvas.getSize().x; i++) {
					mouse(canvas, SWT.MouseMove, i);
					if (canvas.getCursor() == CursorCache.getCursor(SWT.CURSOR_SIZEWE))
						return i;
				}
				return -1;
			});
			assertTrue(x > 0, "no column separator");
			assertTrue(a.ui(() -> v.tableView.getView().getSelectedRows().contains(0)));
			shares[0] = a.ui(() -> nameShare(v));
			for (int[] step : new int[][] {{SWT.MouseMove, x}, {SWT.MouseDown, x}, {SWT.MouseMove, x - 30}, {SWT.MouseMove, x - 60}, {SWT.MouseUp, x - 60}})
				post(a, canvas, step[0], step[1]);
			shares[1] = a.ui(() -> nameShare(v));
			width[0] = a.ui(() -> v.viewSettings.getTable().columns.get(0).width);
		});
		assertTrue(shares[1] < shares[0] - 0.03, shares[0] + " -> " + shares[1]);
		JsonArray columns = db(saved()).getAsJsonObject("item-view").getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("columns");
		assertEquals(width[0], columns.get(0).getAsJsonObject().get("width").getAsInt());
		assertFalse(columns.get(1).getAsJsonObject().get("show").getAsBoolean());
		assertTrue(db(saved()).getAsJsonObject("drive-names").size() > 0); // the names of the drives the table showed

		new AppDriver().run(a -> { // the next start reads the view options of both modes back
			TagListingView v = open(a, 8);
			assertEquals(width[0], a.ui(() -> v.viewSettings.getTable().columns.get(0).width));
			assertFalse(a.ui(() -> v.viewSettings.getTable().columns.get(1).visible));
			assertEquals(2, a.ui(() -> v.viewSettings.items.get(v.viewSettings.indexOfMode(ViewMode.PREVIEW)).size));
		});
	}

	/** The Name column's part of the width of the shown columns, as the settings keep it. */
	static double nameShare(TagListingView v) {
		List<lanrerio.tags.Column> columns = v.viewSettings.getTable().columns;
		return (double) columns.get(0).width / columns.stream().filter(c -> c.visible).mapToInt(c -> c.width).sum();
	}

	/** Ctrl and a key, as the table gets it. */
	static void key(Control c, int keyCode, char character) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = SWT.MOD1;
		c.notifyListeners(SWT.KeyDown, e);
	}

	/** A mouse event on the first row of the table. */
	static void mouse(Control c, int type, int x) {
		Event e = new Event();
		e.x = x;
		e.y = 10;
		e.button = type == SWT.MouseMove ? 0 : 1;
		c.notifyListeners(type, e);
	}

	/** A real mouse event on the first row of the table, through the X server, so that drag and drop sees it too. */
	static void post(AppDriver a, Control c, int type, int x) {
		Point p = a.ui(() -> c.toDisplay(x, 10));
		try {
			Robot robot = new Robot();
			robot.setAutoDelay(200);
			if (type == SWT.MouseMove)
				robot.mouseMove(p.x, p.y);
			else if (type == SWT.MouseDown)
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			else
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		} catch (AWTException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void statusBarCountAndEmptyDatabaseHint() throws Throwable {
		new AppDriver().run(a -> {
			TagListingView v = open(a, 8);
			assertEquals("8 items", a.ui(() -> v.statusLabel.getText()));
			a.exec(new lanrerio.tags.items.ItemTag(TagCondition.of(cats)));
			a.exec(new lanrerio.tags.items.TextTag("kit"));
			assertEquals("1 item", a.ui(() -> v.statusLabel.getText()));
			assertFalse(a.ui(() -> hintShown(v)));
			a.exec(new EdgeTag()); // Close database: the view goes back to its inactive state
			assertEquals(UiStrings.appName, a.ui(() -> v.shell.getText()));
			assertEquals("", a.ui(() -> v.statusLabel.getText()));
			assertFalse(a.ui(() -> v.tagPanel.homeButton.isEnabled() || v.tagTree.hasTag(cats)));
		});
		settings("empty");
		new AppDriver().run(a -> {
			TagListingView v = open(a, 0);
			assertEquals("0 items", a.ui(() -> v.statusLabel.getText()));
			assertNotEquals(UiStrings.appName, a.ui(() -> v.shell.getText()));
			AppDriver.waitFor(() -> a.ui(() -> hintShown(v)));
		});
	}

	/** Whether the "drop files" hint is painted: its accent colour at the top left of the list. */
	static boolean hintShown(TagListingView v) {
		Control canvas = v.tableView.getContainer().getCanvas();
		canvas.update();
		Image image = new Image(canvas.getDisplay(), 200, 40);
		GC gc = new GC(canvas);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		int accent = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 40; y++)
				if (data.palette.getRGB(data.getPixel(x, y)).equals(Theme.colorAccent.getRGB()))
					accent++;
		return accent > 100;
	}
}
