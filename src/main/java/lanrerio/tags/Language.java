/*
 * Interface languages, stored in JSON by Gson as "eng" and "rus".
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public enum Language
{
	@SerializedName("eng")
	ENG,

	@SerializedName("rus")
	RUS
}
