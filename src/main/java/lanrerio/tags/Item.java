package lanrerio.tags;

/**
 * Item with an item type, drive id, date and a location inside a tag.
 * Items are used to label links and files.
 */
public abstract class Item
{
	public static final Location EMPTY = Location.of(new int[0]);
	public final ItemType type;
	public final int driveId;
	public final Location location;
	public final long date;

	Item(ItemType type, int driveId, Location location, long date)
	{
		this.type = type;
		this.driveId = driveId;
		this.location = location;
		this.date = date;

		if (location == null) throw new IllegalArgumentException();
	}

	public abstract Item withDriveId(int driveId);

	public abstract Item withLocation(Location location);

	public abstract Item withDate(long date);

	public boolean isLink()
	{
		return type == ItemType.LINK;
	}

	public boolean isFile()
	{
		return type == ItemType.FILE;
	}

	public LinkItem asLink()
	{
		return (LinkItem) this;
	}

	public FileItem asFile()
	{
		return (FileItem) this;
	}

	protected boolean isSameBase(Item other)
	{
		return driveId == other.driveId && location.equals(other.location) && date == other.date;
	}
}
