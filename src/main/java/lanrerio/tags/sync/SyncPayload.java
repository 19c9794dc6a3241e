/*
 * Update that carries one batch of tag and item changes, plus a version number and block info,
 * mapped to JSON by Gson.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lanrerio.chain.Update;
import lanrerio.util.Utils;

public class SyncPayload implements Update {
		@SerializedName("version") public final int version;
		@SerializedName("tag-updates") public final List<TagUpdate> tagUpdates;
		@SerializedName("item-updates") public final List<ItemUpdate> itemUpdates;
		@SerializedName("block-info") public final HistoryAction blockInfo;
		
		public SyncPayload(
				int version,
				List<TagUpdate> tagUpdates,
				List<ItemUpdate> itemUpdates,
				HistoryAction blockInfo) {
			this.version = version;
			this.tagUpdates = tagUpdates;
			this.itemUpdates = itemUpdates;
			this.blockInfo = blockInfo;
		}

		@Override
		public boolean isEmpty() {
			// Empty when both change lists are null or empty, whatever version and blockInfo hold;
			// for example, an empty tagUpdates with a null itemUpdates counts as empty.
			return Utils.isNullOrEmpty(tagUpdates) && Utils.isNullOrEmpty(itemUpdates);
		}
}
