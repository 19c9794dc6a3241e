package lanrerio.tags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various utility functions related to URLs.
 */
public class UrlUtils
{
	/**
	 * Whole-string match; only http, https, ftp and file schemes count.
	 */
	private static Pattern urlPattern = Pattern.compile("^(https?|ftp|file)://.*");
	
	private static Pattern hostPattern = Pattern.compile("^((?:https?|ftp)://)?(www\\.)?([^/]*)/.*");

	/**
	 * Checks if a given string is a URL.
	 */
	public static boolean isUrl(String url)
	{
		return urlPattern.matcher(url).matches();
	}
	
	/**
	 * Extracts a host from a given URL.
	 */
	public static String extractHost(String url)
	{
		Matcher matcher = hostPattern.matcher(url);
		if (matcher.find())
		{
			if (matcher.groupCount() >= 3)
			{
				String host = matcher.group(3);
				if (host != null)
					return host;
			}
		}
		return url;
	}
}
