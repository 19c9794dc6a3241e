package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppConstants;
import lanrerio.tags.AppDriver;
import lanrerio.tags.BooleanOption;
import lanrerio.tags.Option;
import lanrerio.tags.items.BlankTag;
import lanrerio.tags.items.KeyTag;
import lanrerio.tags.items.OffsetTag;
import lanrerio.tags.items.PathTag;
import lanrerio.tags.items.ProbeTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.TagGroup;
import lanrerio.tags.strings.UiStrings;

/**
 * The main menu's application entries against the app server stand-in (stubs/app_server.py on localhost:8080,
 * which the "dev-server" setting selects). URLs are seen in the log of the stand-in opener stubs/xdg-open.
 */
class AppServerTest {
	@TempDir
	static Path home;
	static Process server;

	@BeforeAll
	static void setUp() throws Exception {
		System.setProperty("user.home", home.toString());
		startServer("1.1");
	}

	@BeforeEach
	void writeSettings() throws Exception {
		AppDriver.writeSettings("\"dev-server\": true, \"allow-many-apps-running\": true");
	}

	@AfterAll
	static void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	static void startServer(String latestVersion) throws IOException {
		server = new ProcessBuilder("python3", "stubs/app_server.py", "--latest-version", latestVersion,
				"--log-file", home.resolve("server-log.txt").toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// the stand-in prints its first line once it listens
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@Test
	void subscriptionIsRefusedByTheServerAndNothingIsSaved() throws Throwable {
		AppDriver app = new AppDriver();
		int code = app.run(a -> {
			Display display = a.ui(() -> Display.getCurrent());
			display.asyncExec(() -> a.controller.execute(new ProbeTag()));
			AppDriver.waitFor(() -> a.ui(() -> display.getShells().length > 1));
			Shell dialog = a.ui(() -> display.getShells()[1]);
			assertEquals("No active subscription", a.ui(() -> find(dialog, Label.class).get(2).getText().trim()));
			a.ui(() -> {
				find(dialog, Text.class).get(0).setText("user@example.com");
				find(dialog, Text.class).get(1).setText("some-token");
			});
			clickConnect(a, dialog);
			assertTrue(shownMessage(a, "Wrong login"));
			assertFalse(a.controller.getAppRunner().getServices().isActive());
			try {
				stopServer();
				clickConnect(a, dialog);
				assertTrue(shownMessage(a, "Can`t connect to server"));
				startServer("1.1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			long buyPages = opened(AppConstants.buyPageUrl());
			a.ui(() -> find(dialog, Link.class).get(0).notifyListeners(SWT.Selection, new Event()));
			AppDriver.waitFor(() -> opened(AppConstants.buyPageUrl()) > buyPages);
			a.ui(() -> dialog.close());
		});
		assertEquals(0, code);
		assertFalse(Files.exists(home.resolve(".tags4info/subscription.data")));
	}

	@Test
	void updateCheckFindsANewerVersion() throws Throwable {
		int code = new AppDriver().run(a -> {
			// the heartbeat at start gets 1.1 from the stand-in, newer than version.properties' 1.0
			AppDriver.waitFor(() -> a.enabled(new PathTag()));
			long downloadPages = opened(AppConstants.downloadPageUrl());
			a.exec(new PathTag());
			AppDriver.waitFor(() -> opened(AppConstants.downloadPageUrl()) > downloadPages);
		});
		assertEquals(0, code);
		stopServer();
		startServer("1.0");
		code = new AppDriver().run(a -> {
			AppDriver.waitFor(() -> read(home.resolve(".tags4info/log.txt")).contains("latest version on server: 1.0"));
			assertFalse(a.enabled(new PathTag()));
		});
		assertEquals(0, code);
	}

	@Test
	void aboutAndHelp() throws Throwable {
		AppDriver app = new AppDriver();
		int code = app.run(a -> {
			a.exec(new KeyTag());
			assertTrue(shownMessage(a, "Version: 1.0"));
			long manuals = opened(AppConstants.manualUrl());
			a.exec(new BlankTag());
			AppDriver.waitFor(() -> opened(AppConstants.manualUrl()) > manuals);
			// the window's close button is let through (then Exit ends the program with 0)
			Event close = new Event();
			a.ui(() -> Display.getCurrent().getShells()[0].notifyListeners(SWT.Close, close));
			assertTrue(close.doit);
		});
		assertEquals(0, code);
	}

	@Test
	void settingsAreSavedAndRestartEndsWithCode2() throws Throwable {
		AppDriver app = new AppDriver();
		app.answer(TagGroup.className, r -> {
			List<Option<?>> options = ((TagGroup) r).tags;
			Option<String> language = (Option<String>) options.get(0), panelDate = (Option<String>) options.get(1);
			language.setCurrentValue("Русский");
			// the form refuses an invalid date format
			panelDate.setCurrentValue("yyyy-MM-dd qq");
			assertFalse(panelDate.tryFireChange());
			panelDate.setCurrentValue("yyyy-MM-dd");
			((BooleanOption) options.get(3)).setCurrentValue(false);
			((TagGroup) r).confirmed = options.stream().allMatch(Option::tryFireChange);
		});
		int code = app.run(a -> {
			a.exec(new OffsetTag());
			assertTrue(shownMessage(a, UiStrings.restartNeededMessage));
		});
		assertEquals(2, code);
		String settings = Files.readString(home.resolve(".tags4info/settings.json"));
		assertTrue(settings.contains("\"ui-language\": \"rus\""), settings);
		assertTrue(settings.contains("\"item-panel-date-format\": \"yyyy-MM-dd\""), settings);
		assertTrue(settings.contains("\"open-viewable-items-in-viewer\": false"), settings);
	}

	@Test
	void internalErrorSendsTheLogAndRestarts() throws Throwable {
		AppDriver app = new AppDriver();
		int code = app.run(a -> {
			Display display = a.ui(() -> Display.getCurrent());
			display.asyncExec(() -> {
				Event ctrlAltE = new Event();
				ctrlAltE.stateMask = SWT.CTRL | SWT.ALT;
				ctrlAltE.keyCode = 'e';
				display.getShells()[0].notifyListeners(SWT.KeyDown, ctrlAltE);
			});
			AppDriver.waitFor(display::isDisposed);
		});
		assertEquals(3, code);
		DetailTag box = (DetailTag) app.shown.get(app.shown.size() - 1);
		assertEquals(UiStrings.internalErrorRestartMessage, box.message);
		assertEquals(UiStrings.sendLogAction, box.checkLabel);
		assertTrue(read(home.resolve("server-log.txt")).contains("Application error test shortcut pressed"));
	}

	private static void clickConnect(AppDriver a, Shell dialog) {
		a.ui(() -> find(dialog, Button.class).stream().filter(b -> b.getText().contains("Connect")).findFirst().get()
				.notifyListeners(SWT.Selection, new Event()));
	}

	private static boolean shownMessage(AppDriver a, String text) {
		return a.shown.stream().anyMatch(r -> r instanceof DetailTag && ((DetailTag) r).message.contains(text));
	}

	private static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (IOException e) {
			return "";
		}
	}

	/** How often the stand-in opener (stubs/xdg-open, first on PATH) was asked to open the URL. */
	private static long opened(String url) {
		Path log = Path.of(System.getenv().getOrDefault("XDG_OPEN_LOG", "/tmp/xdg-open.log"));
		return read(log).lines().filter(url::equals).count();
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
}
