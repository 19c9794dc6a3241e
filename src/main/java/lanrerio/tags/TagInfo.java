/*
 * Immutable tag record of id, name and color. Each with method returns a new copy with one field
 * changed. Equality and the hash cover all three fields, so two equal records hash alike.
 */
package lanrerio.tags;

import java.util.Objects;

public class TagInfo
{
	public final int id;
	public final String name;
	public final String color;

	private TagInfo(int id, String name, String color)
	{
		this.id = id;
		this.name = name;
		this.color = color;
		// The fields are assigned first, but a null name still throws, so no instance has a null
		// name; color may be null.
		if (name == null)
			throw new IllegalArgumentException();
	}

	public static TagInfo empty()
	{
		// Starting value with id -1, an empty name and no color, meant to be filled in through the
		// with methods.
		return new TagInfo(-1, "", null);
	}

	public TagInfo withId(int id)
	{
		return new TagInfo(id, name, color);
	}

	public TagInfo withName(String name)
	{
		return new TagInfo(id, name, color);
	}

	public TagInfo withColor(String color)
	{
		return new TagInfo(id, name, color);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (obj instanceof TagInfo)
		{
			TagInfo info = (TagInfo)obj;
			return info.id == id &&
				Objects.equals(info.name, name) &&
				Objects.equals(info.color, color);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, name, color);
	}

	@Override
	public String toString()
	{
		return "{id = " + id + ", name = " + name + ", color = " + color + "}";
	}
}
