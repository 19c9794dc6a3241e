/*
 * Decides whether an item passes a search: matches needs both the rule test and the text test, and
 * either test passes when its part is empty. Rules combine with OR. The text is a case-insensitive
 * substring search in a link's title or a file's name.
 */
package lanrerio.tags;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filter of search results.
 * Allows full-text and type specific filtering.
 */
public class ItemFilter
{
	public final List<FilterRule> rules;
	public final String text;
	private final String lowerText;

	public ItemFilter()
	{
		this(new ArrayList<>(), "");
	}

	public ItemFilter(List<FilterRule> rules, String text)
	{
		this.rules = rules;
		this.text = text;
		this.lowerText = text.toLowerCase();
	}

	public boolean isEmpty()
	{
		return rules.isEmpty() && lowerText.isEmpty();
	}

	public boolean matches(Item item)
	{
		return (rules.isEmpty() || matchesAnyRule(item, rules)) && (lowerText.isEmpty() || textOf(item).toLowerCase().indexOf(lowerText) != -1);
	}

	private boolean matchesAnyRule(Item item, List<FilterRule> list)
	{
		for (FilterRule rule: list)
		{
			if (matchesRule(item, rule)) return true;
		}
		return false;
	}

	private boolean matchesRule(Item item, FilterRule rule)
	{
		// Within a rule, includes win over excludes, because a set includes list returns before
		// excludes are checked. For files, directories are settled by matchDirectories first. A
		// type match with no lists set passes.
		if (item.type == rule.type)
		{
			if (rule.type == ItemType.LINK)
			{
				LinkItem link = item.asLink();
				if (rule.linkUrlIncludes != null) return matchesPatterns(rule.linkUrlIncludes, link.url.toLowerCase());
				if (rule.linkUrlExcludes != null) return !matchesPatterns(rule.linkUrlExcludes, link.url.toLowerCase());
			}
			if (rule.type == ItemType.FILE)
			{
				FileItem file = item.asFile();
				if (file.isDirectory) return rule.matchDirectories;
				if (rule.fileNameIncludes != null) return matchesPatterns(rule.fileNameIncludes, file.name.toLowerCase());
				if (rule.fileNameExcludes != null) return !matchesPatterns(rule.fileNameExcludes, file.name.toLowerCase());
			}
			return true;
		}
		return false;
	}

	private boolean matchesPatterns(List<Pattern> patterns, String s)
	{
		for (Pattern pattern: patterns)
		{
			// matches() needs the whole string to fit, so ".*\.txt" accepts "Notes.TXT" once it is
			// lowercased, while plain "txt" would not.
			if (pattern.matcher(s).matches()) return true;
		}
		return false;
	}

	private String textOf(Item item)
	{
		switch (item.type)
		{
			case LINK:
			{
				return item.asLink().title;
			}
			case FILE:
			{
				return item.asFile().name;
			}
		}
		throw new IllegalArgumentException("type = " + item.type);
	}
}
