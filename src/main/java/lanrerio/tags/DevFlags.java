package lanrerio.tags;

/**
 * Development flags.
 */
public class DevFlags
{
	/**
	 * Nothing in this class sets it, so isEnabled returns false.
	 */
	private static boolean enabled = false;
	
	/**
	 * Checks if a developer mode is enabled.
	 */
	public static boolean isEnabled()
	{
		return enabled;
	}
}
