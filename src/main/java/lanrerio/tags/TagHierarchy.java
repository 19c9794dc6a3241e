package lanrerio.tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lanrerio.util.IntTree;
import lanrerio.util.MutableIntTree;

/**
 * Tag hierarchy functions.
 */
public class TagHierarchy
{
	/**
	 * Self-inverse mapping: tag 5 gives -7, and tagIdOfOther(-7) gives 5. Ids from 0 up land at -2
	 * and below, clear of -1.
	 */
	public static int otherIdOf(int tagId)
	{
		return -(tagId + 2);
	}

	public static int tagIdOfOther(int otherId)
	{
		return -(otherId + 2);
	}

	/**
	 * Adds tags to an existing tag set.
	 * 
	 * @param hierarchy the tag hierarchy.
	 * @param tags the original tag set.
	 * @param addedTags the tags to be added.
	 */
	public static <V> void addAll(IntTree<V> hierarchy, List<Integer> tags, List<Integer> addedTags)
	{
		// Keeps the set free of ancestor-descendant pairs: a new tag replaces any tag above or
		// below it. Tags already present are skipped.
		for (int tag: addedTags)
		{
			if (tags.contains(tag))
				continue;

			List<Integer> related = tags
				.stream()
				.filter(k -> hierarchy.isDescendant(k, tag) || hierarchy.isDescendant(tag, k))
				.collect(Collectors.toCollection(ArrayList::new));
			if (!related.isEmpty())
				tags.removeAll(related);
			tags.add(tag);
		}
	}

	/**
	 * Removes tags from an existing tag set.
	 * 
	 * @param hierarchy the tag hierarchy.
	 * @param tags the original tag set.
	 * @param removedTags the tags to be removed.
	 */
	public static <V> void removeAll(IntTree<V> hierarchy, List<Integer> tags, Collection<Integer> removedTags)
	{
		// Descendants are collected first, so removing a parent also removes its whole subtree
		// from the set.
		List<Integer> removedChildren = collectDescendants(hierarchy, removedTags);
		tags.removeAll(removedTags);
		tags.removeAll(removedChildren);
	}

	private static <V> List<Integer> collectDescendants(IntTree<V> hierarchy, Collection<Integer> parents)
	{
		var children = new ArrayList<Integer>();
		for (var parent: parents)
			collectChildren(hierarchy, parent, children);
		return children;
	}

	/**
	 * Collects all tag children.
	 */
	public static <V> List<Integer> collectChildren(IntTree<V> hierarchy, int tag, List<Integer> children)
	{
		// Depth-first, each child before its own children; appends to the given list and returns
		// it.
		for (int child: hierarchy.getChildIds(tag))
		{
			children.add(child);
			collectChildren(hierarchy, child, children);
		}
		return children;
	}

	/**
	 * Extracts a hierarchy subtree containing specified tags and their ancestors.
	 * 
	 * @param hierarchy a source hierarchy.
	 * @param tags specified tags.
	 */
	public static <V> IntTree<V> closure(IntTree<V> hierarchy, Collection<Integer> tags)
	{
		IntTree<V> result = new MutableIntTree<>();
		for (int tag: tags)
		{
			// -1 is the no-parent value, not a tag.
			if (tag != -1)
			{
				List<Integer> ancestors = ancestorsOf(hierarchy, tag);
				// Root-first order, so each parent is already in the result when its child is
				// added.
				Collections.reverse(ancestors);
				copyNodes(hierarchy, result, ancestors);
				if (!result.contains(tag))
					result.add(hierarchy.getParent(tag), tag, hierarchy.get(tag));
			}
		}
		return result;
	}

	/**
	 * Returns a list of item's ancestors.
	 */
	public static <V> List<Integer> ancestorsOf(IntTree<V> hierarchy, int tag)
	{
		List<Integer> result = new ArrayList<>();
		if (tag == -1)
			return result;
		// Nearest parent first, excluding the tag itself; stops at a parent of -1.
		while (true)
		{
			int parent = hierarchy.getParent(tag);
			if (parent == -1)
				break;
			result.add(parent);
			tag = parent;
		}
		return result;
	}

	/**
	 * Returns a list of tag's path from the root.
	 */
	public static <V> List<Integer> pathTo(IntTree<V> hierarchy, int tag)
	{
		// Example: tag 7 under 3 under root 1 gives [1, 3, 7].
		List<Integer> result = ancestorsOf(hierarchy, tag);
		Collections.reverse(result);
		result.add(tag);
		return result;
	}

	private static <V> void copyNodes(IntTree<V> source, IntTree<V> result, List<Integer> ids)
	{
		for (int id: ids)
		{
			if (!result.contains(id))
				result.add(source.getParent(id), id, source.get(id));
		}
	}
}
