/*
 * Holds application-wide names and addresses as static values. The data directory name and the
 * server address live in fields that their setters can replace at runtime. Every other file name
 * and page address is a fixed string returned by its own method.
 */
package lanrerio.tags;

/**
 * Application constants.
 */
public class AppConstants
{
	/**
	 * Read by getDataDirName on each call, so a call to setDataDirName affects only paths resolved
	 * after it.
	 */
	private static String dataDirName = ".tags4info";

	/**
	 * Replaced by setServerUrl; each later getServerUrl call returns the newest value.
	 */
	private static String serverUrl = "https://app-server.example";

	public static void setDataDirName(String name)
	{
		dataDirName = name;
	}

	public static String getDataDirName()
	{
		return dataDirName;
	}

	public static String versionFileName()
	{
		return "version.properties";
	}

	public static String settingsFileName()
	{
		return "settings.json";
	}

	public static String itemIconsDirName()
	{
		return "item_icons";
	}

	public static String itemIconsFileName()
	{
		return "item_icons.json";
	}

	public static String typeControlFileName()
	{
		return "type_control.json";
	}

	public static String subscriptionFileName()
	{
		return "subscription.data";
	}

	public static String downloadPageUrl()
	{
		return "http://product-site.example/download.ftl";
	}

	public static String manualUrl()
	{
		return "https://forum.product-site.example/t/product-13-manual";
	}

	public static String buyPageUrl()
	{
		return "http://www.product-site.example/buy.ftl";
	}

	public static void setServerUrl(String url)
	{
		serverUrl = url;
	}

	public static String getServerUrl()
	{
		return serverUrl;
	}
}
