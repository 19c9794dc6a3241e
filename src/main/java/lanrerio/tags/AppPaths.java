package lanrerio.tags;

import java.nio.file.Path;

import lanrerio.util.Platform;

/**
 * Utility functions related to application paths.
 */
public class AppPaths
{
	private static String appDirName = "Tags4info";

	/**
	 * Returns an application directory name.
	 */
	public static String getAppDirName()
	{
		return appDirName;
	}

	/**
	 * Returns an application directory path.
	 */
	public static Path resolveAppDir(Path anyDir)
	{
		return anyDir.resolve(appDirName);
	}

	/**
	 * Returns an user directory path.
	 */
	public static Path resolveUserDir(Path anyDir, String userName)
	{
		// Per-user layout is anyDir/Tags4info/<userName>/, holding Database, Files, Preview and
		// drive.json.
		return resolveAppDir(anyDir).resolve(userName);
	}

	/**
	 * Returns a database directory path.
	 */
	public static Path resolveDatabaseDir(Path anyDir, String userName)
	{
		return resolveUserDir(anyDir, userName).resolve("Database");
	}

	/**
	 * Returns a drive file path.
	 */
	public static Path resolveDriveFile(Path anyDir, String userName)
	{
		return resolveUserDir(anyDir, userName).resolve("drive.json");
	}

	/**
	 * Returns a files directory path.
	 */
	public static Path resolveFilesDir(Path anyDir, String userName)
	{
		return resolveUserDir(anyDir, userName).resolve("Files");
	}

	/**
	 * Returns a preview directory path.
	 */
	public static Path resolvePreviewDir(Path anyDir, String userName)
	{
		return resolveUserDir(anyDir, userName).resolve("Preview");
	}

	/**
	 * Application data paths.
	 */
	public static Path appDataDir()
	{
		// Read on each call, so a later AppConstants.setDataDirName changes every path derived
		// from here.
		return Platform.getUserHome().resolve(AppConstants.getDataDirName());
	}

	public static Path settingsFile()
	{
		return appDataDir().resolve(AppConstants.settingsFileName());
	}

	public static String appServerUrl()
	{
		// The base URL must not end with a slash, or the result holds "//app".
		return AppConstants.getServerUrl() + "/app";
	}
}
