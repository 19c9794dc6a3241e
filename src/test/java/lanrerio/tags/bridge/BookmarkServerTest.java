package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.LinkItem;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagQuery;
import lanrerio.tags.items.EdgeTag;
import lanrerio.tags.items.GapTag;
import lanrerio.tags.items.ItemTag;
import lanrerio.tags.items.LabelTextTag;
import lanrerio.tags.items.WordTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.sort.TagSession;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogPresenter;

/**
 * Issue "Bookmarks from the browser, and one copy at a time": the server on port 19719 and the single-instance check.
 * These tests need the port: "allow-many-apps-running" stays off, so a copy that can't have it stops with code 1.
 */
class BookmarkServerTest {
	@TempDir
	static Path home;
	volatile String name; // what the next name form (database, tag) gets
	static final String EXIT = "exit code (1: another copy holds port 19719)";

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, "\"disable-heartbeats\": true");
	}

	AppDriver app() {
		AppDriver app = new AppDriver();
		app.answer(StringListTag.className, r -> ((StringListTag) r).chosenIndex = 0); // drive "Computer": the home
		app.answer(SearchTag.className, r -> ((SearchTag) r).values = new String[] { name });
		return app;
	}

	/** New database on "Computer", once the one opened at start (if any) has loaded. */
	void newDatabase(AppDriver a, String db) {
		AppDriver.waitFor(() -> !a.ui(() -> a.controller.getAppRunner().isBusy()));
		name = db;
		a.exec(new GapTag());
		AppDriver.waitFor(() -> a.ui(() -> store(a).isDatabaseOpen() && !a.controller.getAppRunner().isBusy()
				&& a.controller.getAppRunner().getConfig().getCurrentDatabase().databaseName.equals(db)));
	}

	static TagSession store(AppDriver a) {
		return a.controller.getCoreTags().getTagTable();
	}

	static void post(String body) {
		try {
			HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:19719/")).POST(HttpRequest.BodyPublishers.ofString(body)).build();
			assertEquals("done", HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString()).body());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A POST without url is ignored; the server takes requests one by one, so the one before it has reached the program. */
	static void postWithoutUrl() {
		post("title=No%20url");
	}

	/** The links the table shows (current selection and filter), or all of them. */
	static List<LinkItem> links(AppDriver a, boolean shown) {
		return a.ui(() -> {
			CoreTags model = a.controller.getCoreTags();
			List<LinkItem> out = new ArrayList<>();
			store(a).listItems(shown ? model.getSelection() : new TagQuery(), shown ? model.getFilter() : new ItemFilter())
					.stream().filter(i -> i.isLink()).forEach(i -> out.add(i.asLink()));
			return out;
		});
	}

	static LinkItem link(AppDriver a, String url) {
		return links(a, false).stream().filter(l -> l.url.equals(url)).findFirst().orElse(null);
	}

	static boolean panelOpen(AppDriver a) {
		return a.ui(() -> a.controller.getBookmarkController().isBusy());
	}

	/** A visible control of the main window, e.g. a field or button of the panel in the detail pane. */
	static <T extends Control> T find(Composite c, Class<T> type, Predicate<T> p) {
		for (Control k : c.getChildren()) {
			if (type.isInstance(k) && k.isVisible() && p.test(type.cast(k)))
				return type.cast(k);
			if (k instanceof Composite) {
				T t = find((Composite) k, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static <T extends Control> T find(AppDriver a, Class<T> type, Predicate<T> p) {
		return a.ui(() -> find(Display.getCurrent().getShells()[0], type, p));
	}

	static void click(AppDriver a, String label) {
		Button b = find(a, Button.class, x -> label.equals(x.getText()));
		a.ui(() -> b.notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	void bookmarkOpensTheWebLinkPanelAndIsStoredWithTheTickedTags() throws Throwable {
		assertEquals(0, app().run(a -> {
			a.exec(new EdgeTag()); // no database open (Close, if one was opened at start)
			post("url=http%3A%2F%2Fnodb.example%2F&title=No%20database"); // dropped
			postWithoutUrl();
			try { // a GET (a browser opening the address) is answered, not left hanging
				HttpRequest get = HttpRequest.newBuilder(URI.create("http://localhost:19719/")).timeout(Duration.ofSeconds(10)).build();
				assertEquals(405, HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofString()).statusCode());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			newDatabase(a, "links");
			name = "News";
			a.exec(new WordTag(-1));
			int news = a.ui(() -> store(a).getTagTree().keys().stream().filter(id -> id >= 0).findFirst().get());

			post("url=http%3A%2F%2Fa.example%2Fpage&title=A%20page");
			AppDriver.waitFor(() -> panelOpen(a));
			post("url=http%3A%2F%2Fbusy.example%2F&title=Busy"); // while the panel is open: dropped
			postWithoutUrl();
			a.exec(new ItemTag(TagCondition.of(news))); // the user ticks the tag in the tree
			click(a, UiStrings.okButton);
			assertFalse(panelOpen(a));
			LinkItem link = link(a, "http://a.example/page");
			assertEquals("A page", link.title);
			assertEquals(List.of(news), link.location.toList());
			assertTrue(links(a, true).stream().anyMatch(l -> l.url.equals(link.url)), "shows in the table");
			assertNull(link(a, "http://busy.example/"));

			postWithoutUrl();
			post("url=http%3A%2F%2Fc.example%2F&title=Cancelled");
			AppDriver.waitFor(() -> panelOpen(a));
			assertNotNull(find(a, Text.class, t -> t.getText().equals("Cancelled")), "the panel is the last bookmark's");
			click(a, UiStrings.cancelButton);
			assertFalse(panelOpen(a));
			assertEquals(1, links(a, false).size());

			post("url=http%3A%2F%2Fnotitle.example%2F");
			AppDriver.waitFor(() -> panelOpen(a));
			click(a, UiStrings.okButton);
			assertEquals("", link(a, "http://notitle.example/").title);
		}), EXIT);
	}

	@Test
	void droppedUrlOpensTheSamePanel() throws Throwable {
		assertEquals(0, app().run(a -> {
			newDatabase(a, "drops");
			a.exec(new LabelTextTag("http://dropped.example/"));
			assertTrue(panelOpen(a));
			assertNotNull(find(a, Text.class, t -> t.getText().equals("http://dropped.example/")));
			click(a, UiStrings.okButton);
			assertEquals("", link(a, "http://dropped.example/").title);
		}), EXIT);
	}

	@Test
	void secondCopyStopsWithCode1UnlessManyAreAllowed() throws Throwable {
		assertEquals(0, app().run(a -> {
			try {
				Process copy = secondCopy(home);
				assertTrue(copy.waitFor(60, TimeUnit.SECONDS));
				assertTrue(new String(copy.getInputStream().readAllBytes())
						.contains("message: Another copy of application is running / Program will close"));
				assertEquals(1, copy.exitValue());

				Path other = home.resolve("other");
				AppDriver.writeSettings(other.resolve(".tags4info"), "", -1, AppDriver.COMMON);
				copy = secondCopy(other);
				try (BufferedReader out = new BufferedReader(new InputStreamReader(copy.getInputStream()))) {
					String line;
					while ((line = out.readLine()) != null && !line.startsWith("message: " + UiStrings.currentDbNotSetMessage.split("\n")[0]))
						;
					assertNotNull(line, "runs to the start-up warning");
					assertTrue(copy.isAlive());
				} finally {
					copy.destroy();
					assertTrue(copy.waitFor(60, TimeUnit.SECONDS), "the copy ends before its home is deleted");
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}), EXIT);
	}

	/** Starts SecondCopy in a JVM of its own with this home and the test's class path. */
	static Process secondCopy(Path userHome) throws Exception {
		List<String> cp = new ArrayList<>(List.of(System.getProperty("java.class.path")));
		if (BookmarkServerTest.class.getClassLoader() instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) BookmarkServerTest.class.getClassLoader()).getURLs())
				cp.add(Path.of(u.toURI()).toString());
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + userHome, "-cp", String.join(File.pathSeparator, cp), SecondCopy.class.getName())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		new Thread(() -> { // no copy outlives a stuck test
			try {
				if (!p.waitFor(60, TimeUnit.SECONDS))
					p.destroyForcibly();
			} catch (InterruptedException e) {
				p.destroyForcibly();
			}
		}).start();
		return p;
	}

	/** The program joined as TagApp joins it; message boxes take their default button and are printed. */
	public static class SecondCopy {
		public static void main(String[] args) {
			TagController controller = new TagController();
			DialogPresenter view = new DialogPresenter();
			controller.attach(view);
			view.setModel(controller);
			view.registerHandler(DetailTag.className, r -> {
				DetailTag t = (DetailTag) r;
				System.out.println("message: " + t.message.replace("\n", " / "));
				System.out.flush();
				t.answer = t.defaultButton != null ? t.defaultButton : t.buttons[0];
			});
			System.exit(controller.run(args));
		}
	}
}
