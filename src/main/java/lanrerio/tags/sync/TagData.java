/*
 * Gson-mapped tag body; the boxed parentId stays null when its key is absent.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

public class TagData {
	@SerializedName("parent-id") public Integer parentId;
	@SerializedName("name") public String name;
	@SerializedName("color") public OptionalValue<String> color;
}
