/*
 * Policies for new files, stored as lowercase JSON keys; configs default to LINK.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public enum NewFilesPolicy
{
	@SerializedName("collect")
	COLLECT,

	@SerializedName("copy")
	COPY,

	@SerializedName("link")
	LINK,
}
