/*
 * Lists the filesystem roots the application offers and names the volume that a path is on.
 * Special roots are replaced by the user home, both when listing roots and when finding the root
 * of a file. An optional extra root is appended to the list and wins when a file lies under it.
 * The default volume name is detected once and cached in a static field.
 */
package lanrerio.tags;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;
import lanrerio.paths.VolumeRoots;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Platform;

public class VolumeLocator
{
	private static String defaultVolumeName = null;

	/**
	 * Lists the currently available roots.
	 */
	public static List<Path> listRoots(Path extraRoot)
	{
		List<Path> result = new ArrayList<Path>();
		Path userHome = Platform.getUserHome();
		for (Path root: VolumeRoots.roots())
		{
			// Inaccessible regular roots are dropped. A special root is always kept, as the user
			// home, with no access check.
			if (VolumeRoots.isSpecialRoot(root))
				// special roots are replaced by the user home
				root = userHome;
			else if (!FileOps.isAccessible(root))
				continue;
			result.add(root);
		}
		if (extraRoot != null)
			result.add(extraRoot);
		return result;
	}

	public static Path commonRoot(Path extraRoot, Path itemFile)
	{
		// Path.startsWith compares whole name elements, not string prefixes, so a sibling folder
		// whose name merely begins with the extra root's name does not match.
		if (extraRoot != null && itemFile.startsWith(extraRoot))
			return extraRoot;
		else
		{
			Path root = VolumeRoots.rootOf(itemFile);
			if (VolumeRoots.isSpecialRoot(root))
				root = Platform.getUserHome();
			return root;
		}
	}

	/**
	 * Determines the volume name of a given path. 
	 */
	public static String volumeNameOf(Path path)
	{
		Path[] parts = PathUtils.splitPath(path);
		Path commonRoot = commonRoot(null, path);
		// Only a path that is its own root gets a name specific to the OS. Any deeper path is
		// named by its last element; for example, a folder Docs under the home directory is named
		// "Docs".
		if (commonRoot.equals(path))
		{
			switch (Platform.getOs())
			{
				case WINDOWS:
					return path.getRoot().toString();
				case MAC:
					// A root split as Volumes/<name> is named <name>; any other root, such as the
					// home directory used in place of a special root, gets the default volume
					// name.
					if (parts.length >= 2 && parts[0].equals(Paths.get("Volumes")))
						return parts[1].toString();
					else
						return cachedDefaultVolume();
				case LINUX:
					// A root split as media/<current user>/<name> is named <name>; any other root
					// falls back to the default volume name.
					if (parts.length >= 3 && parts[0].equals(Paths.get("media")) && parts[1].equals(Paths.get(Platform.getUserName())))
						return parts[2].toString();
					else
						return cachedDefaultVolume();
				default:
					throw new IllegalArgumentException();
			}
		}
		else
		{
			return parts[parts.length - 1].toString();
		}
	}

	private static String cachedDefaultVolume()
	{
		// Detected on first use, then reused for the life of the process.
		if (defaultVolumeName == null)
			defaultVolumeName = detectDefaultVolume();
		return defaultVolumeName;
	}

	private static String detectDefaultVolume()
	{
		if (Platform.isWindows())
		{
			Path userHome = Platform.getUserHome();
			return VolumeRoots.rootOf(userHome).toString();
		}
		else if (Platform.isMac())
		{
			Path volumes = Paths.get("/Volumes");
			// Returns the name of the first entry under /Volumes reported as the boot volume, or
			// the fixed label if none is.
			for (Path p: FileOps.listChildren(volumes))
			{
				if (FileOps.isBootVolume(p))
					return PathUtils.getFileNameString(p);
			}
			return "My Mac";
		}
		else if (Platform.isLinux())
		{
			return UiStrings.computerLabel;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
