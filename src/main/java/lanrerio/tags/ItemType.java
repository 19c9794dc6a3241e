/*
 * The two item kinds, written to JSON as link and file.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public enum ItemType
{
	@SerializedName("link")
	LINK,

	@SerializedName("file")
	FILE;
}
