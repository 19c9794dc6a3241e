/*
 * An immutable link entry: each with method returns a new LinkItem changed in one field, and the
 * Item-typed overrides forward to the withX2 variants.
 */
package lanrerio.tags;

import java.util.Objects;

/**
 * Hyperlink item with a url and a title.
 */
public class LinkItem extends Item
{
	public final String url;
	public final String title;

	private LinkItem(int driveId, TagSet location, long date, String url, String title)
	{
		super(ItemType.LINK, driveId, location, date);
		this.url = url;
		this.title = title;

		// url and title must be non-null, on top of Item's own rule that location is non-null.
		if (url == null) throw new IllegalArgumentException();
		if (title == null) throw new IllegalArgumentException();
	}

	public static LinkItem empty()
	{
		// Starts from driveId 0, the empty location, date -1 and an empty url and title, ready for
		// with calls.
		return new LinkItem(0, Item.EMPTY, -1, "", "");
	}

	public LinkItem copy()
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	public LinkItem withDriveId2(int driveId)
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	public LinkItem withLocation2(TagSet location)
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	public LinkItem withDate2(long date)
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	public LinkItem withUrl(String url)
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	public LinkItem withTitle(String title)
	{
		return new LinkItem(driveId, location, date, url, title);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o instanceof LinkItem)
		{
			LinkItem other = (LinkItem) o;
			// Equality covers url, title and the base fields, the same fields hashed below, so
			// equal links hash alike.
			return Objects.equals(url, other.url) && Objects.equals(title, other.title) && isSameBase(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(url, title, driveId, location, date);
	}

	@Override
	public String toString()
	{
		// Prints only type, url and title; the base fields are left out.
		return "{type = " + type + ", url = " + url + ", title = " + title + "}";
	}

	@Override
	public Item withDate(long date)
	{
		return withDate2(date);
	}

	@Override
	public Item withLocation(TagSet location)
	{
		return withLocation2(location);
	}

	@Override
	public Item withDriveId(int driveId)
	{
		return withDriveId2(driveId);
	}

	@Override
	public Object clone()
	{
		return copy();
	}
}
