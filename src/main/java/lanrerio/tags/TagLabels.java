package lanrerio.tags;

import java.util.List;

import lanrerio.tags.strings.UiStrings;

/**
 * Various utility functions related to labels.
 */
public class TagLabels
{
	/**
	 * Returns the default button order.
	 */
	public static String[] defaultOrder()
	{
		// OK comes first on Windows, Cancel first elsewhere.
		if (lanrerio.util.Platform.isWindows())
			return new String[]
			{
				UiStrings.okButton,
				UiStrings.cancelButton
			};
		else
			return new String[]
			{
				UiStrings.cancelButton,
				UiStrings.okButton
			};
	}

	/**
	 * Returns an informational label about existing tags.
	 */
	public static String countLabel(List<String> existingTagNames)
	{
		// Expects a non-empty list. Formats the first name quoted plus the count of the others;
		// three names give 2.
		return String.format(existingTagNames.size() == 1 ?
			UiStrings.alreadyTaggedMessage :
			UiStrings.alreadyTaggedManyMessage,
			lanrerio.util.Utils.quote(existingTagNames.get(0)),
			existingTagNames.size() - 1);
	}
}
