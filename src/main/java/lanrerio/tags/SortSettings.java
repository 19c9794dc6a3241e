/*
 * Keeps one saved SortOrder per key plus the index of the active one, so switching keys restores
 * that key's last direction. setSortOrder replaces the entry that has the same key and makes it
 * current.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortSettings
{
	@SerializedName("items")
	private List<SortOrder> items;
	
	@SerializedName("current")
	private int current;

	public SortSettings()
	{
		this.items = new ArrayList<>(List.of(
				new SortOrder(SortKey.DATE_ADDED, false),
				new SortOrder(SortKey.DATE_CREATED, false),
				new SortOrder(SortKey.NAME, true),
				new SortOrder(SortKey.SIZE, false),
				new SortOrder(SortKey.DRIVE, false)
			));
		this.current = 0;
	}

	public List<SortOrder> getItems()
	{
		// A read-only view over the live list, so later setSortOrder calls show through it.
		return Collections.unmodifiableList(items);
	}

	public SortOrder getSortOrder()
	{
		return items.get(current);
	}
	
	public int getCurrentIndex()
	{
		return current;
	}

	public void setSortOrder(SortOrder sortOrder)
	{
		// A key missing from the list yields -1, and items.set then throws
		// IndexOutOfBoundsException.
		current = indexOfKey(items, sortOrder.key);
		items.set(current, sortOrder);
	}

	private int indexOfKey(List<SortOrder> list, SortKey key)
	{
		int size = list.size();

		for (int i = 0; i < size; i++)
		{
			if (list.get(i).key == key) return i;
		}
		return -1;
	}
}
