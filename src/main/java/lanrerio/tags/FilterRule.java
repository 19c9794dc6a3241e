/*
 * Per-type criteria for ItemFilter; a null pattern list means no constraint, and for files
 * matchDirectories alone decides whether folders pass.
 */
package lanrerio.tags;

import java.util.List;
import java.util.regex.Pattern;

public class FilterRule
{
	public ItemType type;
	public List<Pattern> linkUrlIncludes = null;
	public List<Pattern> linkUrlExcludes = null;
	public boolean matchDirectories = true;
	public List<Pattern> fileNameIncludes = null;
	public List<Pattern> fileNameExcludes = null;

	public FilterRule(ItemType type)
	{
		this.type = type;
	}
}
