package lanrerio.tags;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

import lanrerio.actions.ActionRequest;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.bridge.TagController;
import lanrerio.tags.items.LabelTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.sort.DriveChangeListener;
import lanrerio.tags.sort.ErrorAction;
import lanrerio.tags.sort.ErrorPolicy;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.sync.TagTree;
import lanrerio.tags.ui.DialogPresenter;

/**
 * Test driver: joins TagController and DialogPresenter as TagApp does and runs the program on the calling
 * thread, while a script runs on its own thread once the main window is open. Modal dialogs named with
 * {@link #answer} are answered by the script instead of a person; every request they get is kept in {@link #shown}.
 * The test sets user.home to a temporary folder before the first run.
 */
public class AppDriver {
	public final TagController controller = new TagController();
	public final DialogPresenter view = new DialogPresenter();
	public final List<CommandRequest> shown = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Consumer<CommandRequest>> answers = new LinkedHashMap<>();
	private volatile Display display;
	private volatile Throwable failure;

	public AppDriver() {
		// message boxes take their default button
		answer(DetailTag.className, r -> {
			DetailTag t = (DetailTag) r;
			t.answer = t.defaultButton != null ? t.defaultButton : t.buttons[0];
		});
	}

	/** The "common" settings of most tests: no heartbeats to the app server, and no check for another running copy. */
	public static final String COMMON = "\"disable-heartbeats\": true, \"allow-many-apps-running\": true";

	/** Failures of file operations fail the test. */
	public static final ErrorPolicy FAIL = new ErrorPolicy() {
		public boolean startItem(int index) { return true; }
		public void itemDone(int index) {}
		public ErrorAction handleError(int index, RuntimeException e) { throw e; }
	};

	/** Sets user.home to the test's folder and, unless common is null, writes settings.json there with no database. */
	public static void home(Path home, String common) throws Exception {
		System.setProperty("user.home", home.toString());
		if (common != null)
			writeSettings(common);
	}

	/** Writes ~/.tags4info/settings.json with these "common" settings, e.g. "\"disable-heartbeats\": true". */
	public static void writeSettings(String common) throws Exception {
		writeSettings(Path.of(System.getProperty("user.home"), ".tags4info"), "", -1, common);
	}

	/** Writes settings.json in the folder with the databases (JSON objects), the current one and the "common" settings. */
	public static void writeSettings(Path dir, String databases, int current, String common) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("settings.json"), "{\"databases\":[" + databases + "],\"current-database-index\":" + current
				+ ",\"common\":{" + common + "}}");
	}

	/** Opens (or makes) database name in the folder as the program does for a cloud folder, written by "tester". */
	public static TagManager openDb(Path folder, String name) {
		TagManager m = new TagManager();
		m.setListener(new DriveChangeListener() {
			public void setPathEnabled(int driveId, boolean enabled) {}
			public void removePaths(Collection<Path> parentPaths) {}
		});
		m.openDatabase(folder, name, folder, "tester");
		return m;
	}

	/** Opens the block chain of a database folder as the author (another computer writing to it). */
	public static TagTree openTree(Path dbDir, String author) {
		TagTree tree = new TagTree();
		tree.setPath(dbDir);
		tree.setAuthor(author);
		tree.load();
		return tree;
	}

	public AppDriver answer(String requestId, Consumer<CommandRequest> answer) {
		answers.put(requestId, answer);
		return this;
	}

	/** Runs the program with the arguments and the script; returns the program's exit code. */
	public int run(Consumer<AppDriver> script, String... args) throws Throwable {
		controller.attach(view);
		view.setModel(controller);
		answers.forEach((id, a) -> view.registerHandler(id, r -> {
			shown.add(r);
			a.accept(r);
		}));
		Thread main = Thread.currentThread();
		Thread runner = new Thread(() -> {
			try {
				waitFor(() -> (display = Display.findDisplay(main)) != null && ui(() -> display.getShells().length > 0 && display.getShells()[0].isVisible()));
				script.accept(this);
			} catch (Throwable e) {
				failure = e;
			} finally {
				if (display != null && !display.isDisposed())
					exec(new LabelTag()); // Exit
			}
		});
		runner.setDaemon(true);
		runner.start();
		int code = controller.run(args);
		runner.join(10000);
		if (failure != null)
			throw failure;
		return code;
	}

	/** Runs on the UI thread and waits for it; what it throws is thrown here, not into the program's event loop. */
	public void ui(Runnable r) {
		ui(() -> {
			r.run();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	public <T> T ui(Supplier<T> s) {
		Object[] out = new Object[2];
		display.syncExec(() -> {
			try {
				out[0] = s.get();
			} catch (Throwable e) {
				out[1] = e;
			}
		});
		if (out[1] instanceof RuntimeException)
			throw (RuntimeException) out[1];
		if (out[1] instanceof Error)
			throw (Error) out[1];
		return (T) out[0];
	}

	/** Sends a view request to the controllers, as a click does. */
	public void exec(ActionRequest r) {
		ui(() -> controller.execute(r));
	}

	public boolean enabled(ActionRequest r) {
		return ui(() -> controller.isEnabled(r));
	}

	/** Waits (up to 20 s) until the condition holds, letting the UI thread work meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (condition.getAsBoolean())
					return;
			} catch (RuntimeException e) {
				// not ready yet
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
