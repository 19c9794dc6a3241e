package lanrerio.tags.scroll;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemLookup;
import lanrerio.tags.LinkItem;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.PreviewOptions;
import lanrerio.tags.TableOptions;
import lanrerio.tags.TagSet;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.ui.listing.table.TableView;

// The item table (ResizableColumns) and the preview grid (StackedBarTag) on TagRow, in the TableView of the main window;
// rows that are measured as they are shown need more items than the program's tests hold.
class ItemViewsTest {

	@TempDir
	Path tmp;
	Display display;
	Shell shell;
	TableView tableView;
	ScrollPane pane;

	// what DataAdapter hands the views: each tag id is a one-name tag path
	static final RowHandler rows = new RowHandler() {
		public long sortKey(Item item) { return item.date; }
		public PathDateFilter getItem(int id) { return new PathDateFilter(); }
		public List<List<String>> getTagPaths(TagSet tags) {
			List<List<String>> result = new ArrayList<>();
			tags.toList().forEach(id -> result.add(List.of("parent", "tag" + id)));
			return result;
		}
		public ItemLookup getDrives() {
			return new ItemLookup() {
				public String nameAt(int index) { return "Drive"; }
				public boolean isDatabaseDrive(int index) { return true; }
			};
		}
	};

	@BeforeEach
	void setUp() {
		System.setProperty("user.home", tmp.toString());
		display = Display.getDefault();
		Theme.initialize();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		tableView = new TableView(shell);
		tableView.setRowHandler(rows);
		pane = tableView.getContainer();
		shell.setSize(700, 300);
		shell.open();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	static List<Item> items(int count) {
		List<Item> items = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			items.add(i % 2 == 0
					? FileItem.empty().withName("file" + i + ".txt").withDriveId2(i).withLocation2(TagSet.of(1, 2)).withDate2(0)
					: LinkItem.empty().withUrl("http://example.com/" + i).withTitle("Link " + i).withDriveId2(i).withDate2(0));
		}
		return items;
	}

	/** Shows the items as the main window does, in the view the option names. */
	TagRow show(ViewOption option, List<Item> items) {
		tableView.setRows(items, false);
		tableView.setViewOption(option);
		paint();
		return tableView.getView();
	}

	/** Paints the canvas into an image, lets a changed layout settle, and paints again. */
	ImageData paint() {
		Point size = pane.getCanvas().getSize();
		Image image = new Image(display, size.x, size.y);
		for (int pass = 0; pass < 2; pass++) {
			GC gc = new GC(image);
			Event e = new Event();
			e.gc = gc;
			e.width = size.x;
			e.height = size.y;
			pane.getCanvas().notifyListeners(SWT.Paint, e);
			gc.dispose();
			while (display.readAndDispatch()) {
			}
		}
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	void send(int type, int x, int y, int stateMask) {
		Event e = new Event();
		e.type = type;
		e.x = x;
		e.y = y;
		e.button = 1;
		e.stateMask = stateMask;
		pane.getCanvas().notifyListeners(type, e);
	}

	/** A click in the middle of item index, in canvas coordinates. */
	void click(TagRow view, int index, int stateMask) {
		Rectangle b = view.getCellBounds(index);
		int y = b.y + b.height / 2 - pane.getScrollPosition();
		send(SWT.MouseDown, b.x + 3, y, stateMask);
		send(SWT.MouseUp, b.x + 3, y, stateMask);
	}

	RGB pixel(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	void rowsAreMeasuredWhenShownAndTheScrollPaneFollows() {
		TableOptions options = new TableOptions();
		options.size = 2;
		tableView.setRows(items(40), false);
		tableView.setViewOption(options);
		TagRow table = tableView.getView();
		int minimum = table.getCellBounds(0).height;
		int estimated = table.getPreferredSize(table.getSize().x, -1).y;

		paint();
		// the shown rows hold two lines of tags now; those below keep their minimum until shown
		assertTrue(table.getCellBounds(0).height > minimum);
		assertEquals(minimum, table.getCellBounds(39).height);
		int measured = table.getSize().y;
		assertTrue(measured > estimated);

		// scrolled to the end, the last rows are measured (pushing the end further down) and painted where they are
		for (int i = 0; i < 2; i++) {
			table.showItem(39);
			paint();
		}
		assertTrue(table.getCellBounds(39).height > minimum);
		table.setSelectedRows(List.of(39));
		ImageData image = paint();
		Rectangle last = table.getCellBounds(39);
		assertEquals(Theme.colorInfo.getRGB(), pixel(image, 1, last.y + 1 - pane.getScrollPosition()));

		// a narrower preview grid takes fewer tiles per row
		StackedBarTag grid = (StackedBarTag) show(new PreviewOptions(), items(5));
		int wide = grid.getColumnsPerRow();
		assertTrue(wide > 1);
		grid.getPreferredSize(grid.getSize().x / 2, -1);
		assertTrue(grid.getColumnsPerRow() < wide);
		assertEquals(grid.getColumnsPerRow(), grid.indexAt(grid.getMargin() + 1, grid.getCellBounds(grid.getColumnsPerRow()).y + 1));
	}

	@Test
	void hitTestingAndSelectionByMouseAndKeys() {
		TagRow table = show(new TableOptions(), items(4));
		Rectangle first = table.getCellBounds(0), second = table.getCellBounds(1);
		// the gap between rows and the space below the last row hold no item
		assertEquals(0, table.indexAt(5, first.y));
		assertEquals(-1, table.indexAt(5, first.y + first.height));
		assertEquals(1, table.indexAt(5, second.y));
		assertEquals(-1, table.indexAt(5, table.getCellBounds(3).y + table.getCellBounds(3).height + 5));

		click(table, 0, 0);
		click(table, 2, SWT.SHIFT);
		assertEquals(List.of(0, 1, 2), table.getSelectedRows());
		click(table, 1, SWT.CTRL);
		assertEquals(List.of(0, 2), table.getSelectedRows());
		// a plain press on a selected item keeps the selection (for dragging it out) until the release
		Rectangle b = table.getCellBounds(2);
		send(SWT.MouseDown, 5, b.y + 3, 0);
		assertEquals(List.of(0, 2), table.getSelectedRows());
		send(SWT.MouseUp, 5, b.y + 3, 0);
		assertEquals(List.of(2), table.getSelectedRows());

		List<Integer> events = new ArrayList<>();
		table.addHandler(237, e -> events.add(237));
		table.addHandler(238, e -> events.add(238));
		Event key = new Event();
		key.keyCode = SWT.ARROW_DOWN;
		pane.getCanvas().notifyListeners(SWT.KeyDown, key);
		assertEquals(List.of(3), table.getSelectedRows());
		key.keyCode = SWT.CR;
		pane.getCanvas().notifyListeners(SWT.KeyDown, key);
		send(SWT.MouseDoubleClick, 5, second.y + 3, 0);

		// the context menu selects the item under the pointer first
		Point screen = pane.getCanvas().toDisplay(5, second.y + 3);
		send(SWT.MenuDetect, screen.x, screen.y, 0);
		assertEquals(List.of(1), table.getSelectedRows());
		assertEquals(List.of(238, 238, 237), events);
	}
}
