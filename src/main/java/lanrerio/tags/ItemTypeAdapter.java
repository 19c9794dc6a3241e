/*
 * A raw Gson TypeAdapter whose read and write overrides cast between Object and ItemType and hand
 * off to typed helpers.
 */
package lanrerio.tags;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter reading ItemType values from JSON strings; writing is not supported.
 */
class ItemTypeAdapter extends TypeAdapter
{
	public void writeItemType(JsonWriter writer, ItemType type)
	{
		throw new RuntimeException("Save not implemented");
	}

	public ItemType readItemType(JsonReader reader) throws IOException
	{
		String s = reader.nextString();

		// Only the exact lowercase strings link and file are accepted; any other value, "Link"
		// included, throws RuntimeException rather than IOException.
		switch (s)
		{
			case "link":
				return ItemType.LINK;

			case "file":
				return ItemType.FILE;

			default:
				throw new RuntimeException("Wrong item type: " + s);
		}
	}

	@Override
	public Object read(JsonReader reader) throws IOException
	{
		return readItemType(reader);
	}

	@Override
	public void write(JsonWriter writer, Object value)
	{
		writeItemType(writer, (ItemType) value);
	}
}
