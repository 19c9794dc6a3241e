/*
 * A single tag change: action is fixed at construction, and id and tag data are set afterwards.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

public class TagUpdate {
		@SerializedName("action") public final TagAction action;
		
		@SerializedName("id") public int id;
		@SerializedName("tag") public TagData tag;
		
		public TagUpdate(TagAction action) {
			this.action = action;
		}
	}
