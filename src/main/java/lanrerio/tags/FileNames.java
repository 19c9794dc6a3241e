/*
 * Makes a file name usable on the running OS. Each character that OS rejects becomes an
 * underscore, and the result is capped at 255 characters. sanitizeDefault uses the Windows set,
 * which includes the characters replaced on the other two systems.
 */
package lanrerio.tags;

import lanrerio.paths.FileNameUtils;
import lanrerio.util.Platform;

public class FileNames
{
	public static String sanitize(String name)
	{
		switch (Platform.getOs())
		{
			case WINDOWS:
				return sanitizeWindows(name);
			case MAC:
				return sanitizeMac(name);
			case LINUX:
				return sanitizeLinux(name);
			default:
				throw new IllegalArgumentException();
		}
	}

	public static String sanitizeWindows(String name)
	{
		return truncateName(name.replaceAll("[<>:\"/\\\\|?*]", "_"));
	}
	
	public static String sanitizeMac(String name)
	{
		return truncateName(name.replaceAll("[:/]", "_"));
	}
	
	public static String sanitizeLinux(String name)
	{
		return truncateName(name.replaceAll("[/]", "_"));
	}
	
	// limits file names to 255 characters, keeping the extension
	private static String truncateName(String name)
	{
		if (name.length() <= 255)
			return name;
		String baseName = FileNameUtils.getBaseName(name);
		String extension = FileNameUtils.getExtension(name);
		// The extension is kept when it leaves room for a dot and a marker underscore. For
		// example, a 4-character extension cuts the base to 255-1-1-4 = 249 characters, giving 249
		// + "_" + "." + 4 = 255. Otherwise the whole name is cut to 254 characters plus "_".
		if (extension != null && extension.length() < 255 - 1 - 1)
			return baseName.substring(0, 255 - 1 - 1 - extension.length()) + "_" + "." + extension;
		else
			return name.substring(0, 255 - 1) + "_";
	}

	public static String sanitizeDefault(String name)
	{
		return sanitizeWindows(name);
	}
}
