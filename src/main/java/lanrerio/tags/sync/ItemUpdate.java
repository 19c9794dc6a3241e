/*
 * A single item change: action is set once in the constructor, while id, type and item data are
 * assigned afterwards or filled by Gson.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

import lanrerio.tags.ItemType;

public class ItemUpdate {
	@SerializedName("action") public final ItemAction action;
	
	@SerializedName("id") public int id;
	@SerializedName("type") public ItemType type;
	@SerializedName("item") public ItemData item;
	
	public ItemUpdate(ItemAction action) {
		this.action = action;
	}
}
