package lanrerio.tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lanrerio.util.IntTree;

/**
 * A query consisting of tag conditions.
 */
public class TagQuery
{
	/**
	 * The tag conditions.
	 */
	public List<TagCondition> conditions = new ArrayList<>();

	/**
	 * Finds a tag condition by a given tag ID.
	 */
	public Optional<TagCondition> findCondition(int tagId)
	{
		return indexOfTag(tagId).map(index -> conditions.get(index));
	}

	/**
	 * Finds a tag condition index by a given tag ID.
	 */
	public Optional<Integer> indexOfTag(int tagId)
	{
		// Does not guarantee which index is found if several conditions share a tag; removeTag
		// drops only that one.
		return IntStream
			.range(0, conditions.size())
			.filter(index -> conditions.get(index).tag == tagId)
			.mapToObj(index -> index)
			.findAny();
	}

	/**
	 * Removes a tag condition by a given tag ID.
	 */
	public void removeTag(int tagId)
	{
		// The int cast selects List.remove(int index) rather than remove(Object).
		indexOfTag(tagId).
			ifPresent(index -> conditions.remove((int)index));
	}

	/**
	 * Removes tag conditions by given tag IDs.
	 */
	public void removeTags(Collection<Integer> tagIds)
	{
		tagIds.forEach(tagId -> removeTag(tagId));
	}

	/**
	 * Checks if the tag query, applied to a given tag tree, matches a given tag set.
	 * 
	 * @param tagHierarchy tag tree.
	 * @param tagSet tag set.
	 */
	public boolean matches(IntTree<TagInfo> tagHierarchy, TagSet tagSet)
	{
		// Conditions are combined with AND; an empty query matches every tag set.
		if (conditions.isEmpty())
			return true;

		for (TagCondition condition : conditions)
		{
			boolean matches = matchesAny(tagHierarchy, condition, tagSet);
			// An excluded condition fails when it matches; any other condition fails when it does
			// not.
			if (!condition.exclude && !matches || condition.exclude && matches)
				return false;
		}
		return true;
	}

	private boolean matchesAny(IntTree<TagInfo> tagHierarchy, TagCondition condition, TagSet tagSet)
	{
		// Tag -1 stands for no tags and matches only an empty set.
		if (condition.tag == -1)
			return tagSet.size() == 0;

		for (int i = 0; i < tagSet.size(); i++)
		{
			if (matchesTag(tagHierarchy, condition, tagSet.get(i)))
				return true;
		}
		return false;
	}

	private boolean matchesTag(IntTree<TagInfo> tagHierarchy, TagCondition condition, int tagId)
	{
		if (condition.other)
			return condition.tag == tagId;

		return condition.tag == tagId ||
			tagHierarchy.isDescendant(condition.tag, tagId);
	}

	@Override
	public String toString()
	{
		return "[" +
			conditions.stream().map(condition -> condition.toString()).collect(Collectors.joining(", ")) +
			"]";
	}
}
