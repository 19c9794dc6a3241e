/*
 * The fields items can be sorted by, each with its JSON name.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public enum SortKey
{
	@SerializedName("date-added")
	DATE_ADDED,
	
	@SerializedName("date-created")
	DATE_CREATED,
	
	@SerializedName("name")
	NAME,
	
	@SerializedName("size")
	SIZE,
	
	@SerializedName("drive")
	DRIVE;
}
