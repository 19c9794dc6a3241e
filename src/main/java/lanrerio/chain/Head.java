/*
 * Describes one head file: a version, the random id used in its name head_<hash>.json, and the
 * block it points at, which is -1 for the empty chain and written as an empty string. It also
 * holds the author and a millisecond timestamp.
 */
package lanrerio.chain;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class Head {
	@SerializedName("version")
	public final int version;
	@SerializedName("id")
	@JsonAdapter(HashIdAdapter.class)
	public final long id;
	@SerializedName("block-id")
	@JsonAdapter(BlockIdAdapter.class)
	public final long blockId;
	@SerializedName("author")
	public final String author;
	@SerializedName("date")
	public final long date;
	
	public Head(int version, long id, long blockId, String author, long date) {
		this.version = version;
		this.id = id;
		this.blockId = blockId;
		this.author = author;
		this.date = date;
	}
}
