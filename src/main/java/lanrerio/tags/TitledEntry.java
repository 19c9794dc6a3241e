/*
 * Extends ItemData with a title stored under the JSON key "title".
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class TitledEntry extends ItemData
{
	@SerializedName("title")
	public String title;
}
