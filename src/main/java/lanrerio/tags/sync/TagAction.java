/*
 * Tag change kinds, which Gson stores as the lowercase SerializedName word.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

public enum TagAction {
	@SerializedName("create") CREATE,
	@SerializedName("delete") DELETE,
	@SerializedName("update") UPDATE
}
