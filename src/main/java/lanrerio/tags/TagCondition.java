package lanrerio.tags;

/**
 * A single tag condition.
 */
public class TagCondition
{
	/**
	 * Tag identifier.
	 */
	public final int tag;

	/**
	 * Whether to include only that tag, without the tag's children.
	 */
	public final boolean other;

	/**
	 * Whether to exclude this tag.
	 */
	public final boolean exclude;

	private TagCondition(int tag, boolean other, boolean exclude)
	{
		this.tag = tag;
		this.other = other;
		this.exclude = exclude;
	}

	/**
	 * Plain include condition covering the tag and its children.
	 */
	public static TagCondition of(int tag)
	{
		return new TagCondition(tag, false, false);
	}

	/**
	 * Conditions are immutable; asOther and asExcluded return copies, so calls chain:
	 * of(5).asOther().asExcluded().
	 */
	public TagCondition asOther()
	{
		return new TagCondition(tag, true, exclude);
	}

	public TagCondition asExcluded()
	{
		return new TagCondition(tag, other, true);
	}

	@Override
	public String toString()
	{
		return "{tag = " + tag + ", other = " + other + ", exclude = " + exclude + "}";
	}
}
