/*
 * Gson-mapped item record; name also accepts the JSON key url, and type is parsed by
 * ItemTypeAdapter.
 */
package lanrerio.tags;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class ItemData
{
	@JsonAdapter(ItemTypeAdapter.class)
	@SerializedName("type")
	public ItemType type;

	@SerializedName(value = "name", alternate = "url")
	public String   name;

	@SerializedName("folder")
	public boolean  folder;

	@SerializedName("icon")
	public String   icon;
}
