/*
 * Process-wide static switches that all start false. Each setter can only turn its flag on, so
 * once set, a flag stays true for the rest of the run.
 */
package lanrerio.tags;

public class TagFlags
{
	private static boolean detailedLog       = false;
	private static boolean devMode           = false;
	private static boolean thirdFlag  = false;
	private static boolean disableHeartbeats = false;

	public static void setDetailedLog()
	{
		detailedLog = true;
	}

	public static boolean getDetailedLog()
	{
		return detailedLog;
	}

	public static void setDevMode()
	{
		devMode = true;
	}

	public static boolean getDevMode()
	{
		return devMode;
	}

	public static void setThirdFlag()
	{
		thirdFlag = true;
	}

	public static boolean getThirdFlag()
	{
		return thirdFlag;
	}

	public static void setDisableHeartbeats()
	{
		disableHeartbeats = true;
	}

	public static boolean getDisableHeartbeats()
	{
		return disableHeartbeats;
	}
}
