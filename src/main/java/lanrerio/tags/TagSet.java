package lanrerio.tags;

import java.util.Arrays;
import java.util.List;

import lanrerio.util.Utils;

/**
 * Tag IDs set.
 */
public class TagSet
{
	private int[] values;

	private TagSet(int[] tags)
	{
		// Null is rejected; an empty array gives an empty set.
		if (tags == null)
			throw new IllegalArgumentException("tags == null");
		// Copies, then sorts, so the caller's array is untouched and equality ignores input order:
		// of(3, 1, 3) holds [1, 3, 3], with duplicates kept.
		this.values = Utils.copyArray(tags);
		Arrays.sort(this.values);
	}

	/**
	 * Constructs a stored tag set from the given tag ID list.
	 */
	public static TagSet of(List<Integer> tagIds)
	{
		return new TagSet(Utils.toIntArray(tagIds));
	}

	/**
	 * Constructs a stored tag set from the given tag IDs.
	 */
	public static TagSet of(int... tagIds)
	{
		return of(Utils.listOf(tagIds));
	}

	/**
	 * Returns the tag ID at the specified position.
	 */
	public int get(int pos)
	{
		return values[pos];
	}

	/**
	 * Returns the number of tag IDs.
	 */
	public int size()
	{
		return values.length;
	}

	/**
	 * Creates a regular array containing tag IDs.
	 */
	public int[] toArray()
	{
		// Returns a copy, so callers cannot change the sorted contents.
		return Utils.copyArray(values);
	}

	/**
	 * Creates a regular list containing tag IDs.
	 */
	public List<Integer> toList()
	{
		return Utils.toList(values);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (obj instanceof TagSet)
		{
			TagSet st = (TagSet)obj;
			return Arrays.equals(values, st.values);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values);
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (int i = 0; i < values.length; i++)
		{
			buf.append(values[i]);
			if (i + 1 < values.length)
				buf.append(", ");
		}
		buf.append("]");
		return buf.toString();
	}
}
