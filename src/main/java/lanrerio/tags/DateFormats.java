package lanrerio.tags;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Date formatting utilities.
 */
public class DateFormats
{
	/**
	 * Returns the default date-only pattern for the current locale.
	 */
	public static String defaultPattern()
	{
		// Assumes the JDK returns a SimpleDateFormat for the short date style; anything else fails
		// the cast.
		var format = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		return format.toPattern();
	}

	/**
	 * Returns a list of readymade date patterns.
	 */
	public static List<String> presetPatterns()
	{
		return List.of("dd.MM.yy", "d.M.yy", "dd.MM.y", "d MMM y", "M/d/yy", "y.MM.dd", "dd.MM.yy HH:mm");
	}

	/**
	 * Creates a date format matching a specified format pattern.
	 */
	public static SimpleDateFormat createFormat(String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/**
	 * Checks if a date pattern is valid.
	 */
	public static boolean isValidPattern(String pattern)
	{
		// Only IllegalArgumentException means invalid; a null pattern throws NullPointerException
		// out of here.
		try
		{
			createFormat(pattern);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
