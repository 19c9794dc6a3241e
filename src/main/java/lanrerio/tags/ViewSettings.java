/*
 * Holds one ViewOption per mode and the index of the active one. getTable and getPreview find
 * their entry by mode, not by position, and cast it to the subclass.
 */
package lanrerio.tags;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import lanrerio.util.RuntimeTypeAdapterFactory;

import java.util.List;

public class ViewSettings
{
	@SerializedName("items")
	public List<ViewOption> items;

	@SerializedName("current")
	public int current;

	public ViewSettings()
	{
		// List.of makes the default list immutable; Gson sets a new list here when the JSON has
		// items.
		this.items = List.of(new TableOptions(), new PreviewOptions());
		this.current = 0;
	}

	public ViewOption getCurrent()
	{
		return items.get(current);
	}

	public TableOptions getTable()
	{
		// If no entry has this mode, indexOfMode returns -1 and get throws.
		return (TableOptions) items.get(indexOfMode(ViewMode.TABLE));
	}

	public PreviewOptions getPreview()
	{
		return (PreviewOptions) items.get(indexOfMode(ViewMode.PREVIEW));
	}

	public int indexOfMode(ViewMode mode)
	{
		int size = items.size();

		for (int i = 0; i < size; i++)
		{
			if (items.get(i).mode == mode) return i;
		}
		return -1;
	}

	public static TypeAdapterFactory createAdapterFactory()
	{
		// Registers TableOptions as table and PreviewOptions as preview under the type field for
		// ViewOption.
		return RuntimeTypeAdapterFactory.of(ViewOption.class, "type").registerSubtype(TableOptions.class, "table").registerSubtype(PreviewOptions.class, "preview");
	}
}
