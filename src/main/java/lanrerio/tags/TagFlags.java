package lanrerio.tags;

public class TagFlags
{
	private static boolean firstFlag  = false;
	private static boolean secondFlag = false;
	private static boolean thirdFlag  = false;
	private static boolean fourthFlag = false;

	public static void setFirstFlag()
	{
		firstFlag = true;
	}

	public static boolean getFirstFlag()
	{
		return firstFlag;
	}

	public static void setSecondFlag()
	{
		secondFlag = true;
	}

	public static boolean getSecondFlag()
	{
		return secondFlag;
	}

	public static void setThirdFlag()
	{
		thirdFlag = true;
	}

	public static boolean getThirdFlag()
	{
		return thirdFlag;
	}

	public static void setFourthFlag()
	{
		fourthFlag = true;
	}

	public static boolean getFourthFlag()
	{
		return fourthFlag;
	}
}
