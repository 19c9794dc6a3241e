/*
 * Entry point that links a controller and a dialog presenter to each other, runs the controller
 * with the program arguments, and exits with its result code. If the result has the bit with value
 * 2 set, a new application process is started from the installed launcher before exit. That
 * process is not waited for.
 */
package lanrerio.tags;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import lanrerio.paths.AppLocator;
import lanrerio.tags.bridge.TagController;
import lanrerio.tags.ui.DialogPresenter;
import lanrerio.util.Platform;

public class TagApp
{
	private Logger logger = Logger.getLogger("lanrerio.tags");

	/**
	 * @param args program arguments.
	 */
	public static void main(String[] args)
	{
		new TagApp().run(args);
	}

	private void run(String[] args)
	{
		TagController controller = new TagController();
		DialogPresenter view = new DialogPresenter();
		controller.attach(view);
		view.setModel(controller);
		int result = controller.run(args);
		// bit 2 of the result requests a restart
		if ((result & 2) != 0)
			restart();
		// The exit status is the full result, restart bit included; for example, a result of 2
		// restarts the app and exits with status 2.
		System.exit(result);
	}

	private void restart()
	{
		Path processPath = getLaunchPath();
		// A null launch path means no installed application location was found, as when running
		// from an IDE. The restart is skipped, but the process still exits.
		if (processPath == null)
		{
			System.out.println("Restart from IDE not supported");
			return;
		}
		logger.info("Restart process path = " + processPath);
		ProcessBuilder builder = new ProcessBuilder(processPath.toString());
		try
		{
			builder.start();
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Can't restart", e);
		}
	}

	private Path getLaunchPath()
	{
		Path path = AppLocator.locateAppPath();
		if (path == null)
			return null;
		// Maps the located app directory to the launcher for each OS: the bundle's MacOS binary,
		// the .exe on Windows, or bin/ on Linux. Any other OS throws.
		if (Platform.isMac())
			return path.resolve("Contents/MacOS/Tags4info");
		if (Platform.isWindows())
			return path.resolve("Tags4info.exe");
		if (Platform.isLinux())
			return path.resolve("bin/Tags4info");
		throw new RuntimeException();
	}
}
