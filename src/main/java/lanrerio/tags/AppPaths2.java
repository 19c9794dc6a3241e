package lanrerio.tags;

import java.nio.file.Path;

import lanrerio.util.Platform;

/**
 * Application data paths.
 */
public class AppPaths2
{
	public static Path appDataDir()
	{
		return Platform.getUserHome().resolve(AppConstants.getDataDirName());
	}

	public static Path settingsFile()
	{
		return appDataDir().resolve(AppConstants.settingsFileName());
	}

	public static String appServerUrl()
	{
		return AppConstants.getServerUrl() + "/app";
	}
}
