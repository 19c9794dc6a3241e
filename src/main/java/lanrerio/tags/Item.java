package lanrerio.tags;

/**
 * Item with an item type, drive id, date and a location inside a tag.
 * Items are used to label links and files.
 */
public abstract class Item
{
	/**
	 * Shared empty location, used by the subclasses' empty() factories.
	 */
	public static final TagSet EMPTY = TagSet.of(new int[0]);
	public final ItemType type;
	public final int driveId;
	public final TagSet location;
	public final long date;

	/**
	 * Package-private, so every subclass lives in this package. location must be non-null.
	 */
	Item(ItemType type, int driveId, TagSet location, long date)
	{
		this.type = type;
		this.driveId = driveId;
		this.location = location;
		this.date = date;

		if (location == null) throw new IllegalArgumentException();
	}

	public abstract Item withDriveId(int driveId);

	public abstract Item withLocation(TagSet location);

	public abstract Item withDate(long date);

	public boolean isLink()
	{
		return type == ItemType.LINK;
	}

	public boolean isFile()
	{
		return type == ItemType.FILE;
	}

	/**
	 * Unchecked cast: call only when type is LINK, otherwise it throws ClassCastException.
	 */
	public LinkItem asLink()
	{
		return (LinkItem) this;
	}

	public FileItem asFile()
	{
		return (FileItem) this;
	}

	/**
	 * Shared by subclass equals. location is never null here because the constructor rejects it.
	 */
	protected boolean isSameBase(Item other)
	{
		return driveId == other.driveId && location.equals(other.location) && date == other.date;
	}
}
