package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogPresenter;

class AppArgsTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, null);
	}

	@Test
	void devModeUsesItsOwnHomeFolder() throws Throwable {
		Path dev = home.resolve(".tags4info_dev");
		AppDriver.writeSettings(dev, "", -1, AppDriver.COMMON);
		int code = new AppDriver().run(a -> {}, "mode=dev");
		assertEquals(0, code);
		assertTrue(Files.exists(dev.resolve("version.properties")));
		assertFalse(Files.exists(home.resolve(".tags4info")));
	}

	@Test
	void anyOtherArgumentStopsWithWrongArg() throws Exception {
		List<LogRecord> log = new CopyOnWriteArrayList<>();
		Logger.getLogger("lanrerio.tags").addHandler(new Handler() {
			public void publish(LogRecord r) {
				log.add(r);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		TagController controller = new TagController();
		DialogPresenter view = new DialogPresenter();
		controller.attach(view);
		view.setModel(controller);
		// the "Program will close" message box is answered with OK
		Thread main = Thread.currentThread();
		Thread user = new Thread(() -> {
			AppDriver.waitFor(() -> Display.findDisplay(main) != null);
			Display display = Display.findDisplay(main);
			AppDriver.waitFor(() -> {
				Button[] ok = new Button[1];
				display.syncExec(() -> {
					for (Shell s : display.getShells())
						if (s.isVisible())
							ok[0] = findButton(s, UiStrings.okButton);
				});
				if (ok[0] != null)
					display.syncExec(() -> ok[0].notifyListeners(SWT.Selection, new Event()));
				return ok[0] != null;
			});
		});
		user.setDaemon(true);
		user.start();
		assertEquals(1, controller.run(new String[] {"mode=dev", "foo"})); // a word without "=" is an argument too
		assertTrue(log.stream().anyMatch(r -> r.getThrown() != null && "Wrong arg: foo".equals(r.getThrown().getMessage())));
	}

	private static Button findButton(Control c, String text) {
		if (c instanceof Button && text.equals(((Button) c).getText()))
			return (Button) c;
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				Button b = findButton(child, text);
				if (b != null)
					return b;
			}
		return null;
	}
}
