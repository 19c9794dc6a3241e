/*
 * Holds one stored block as Gson maps it to JSON: ids in BlockId text form, the author and
 * millisecond date set when it is written, and the Update it carries.
 */
package lanrerio.chain;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class Block {
	@SerializedName("version")
	public final int version;
	@SerializedName("id")
	@JsonAdapter(BlockIdAdapter.class)
	public final long id;
	/**
	 * Is -1 when there is no previous block, and is then written as an empty string.
	 */
	@SerializedName("prev-id")
	@JsonAdapter(BlockIdAdapter.class)
	public final long prevId;
	@SerializedName("author")
	public final String author;
	@SerializedName("date")
	public final long date;
	/**
	 * Marks where replay starts, because walking back through prevId stops at such a block.
	 */
	@SerializedName("is-state")
	public final boolean isState;
	@SerializedName("update")
	public final Update update;
	
	public Block(int version, long id, long prevId, String author, long date, boolean isState, Update update) {
		this.version = version;
		this.id = id;
		this.prevId = prevId;
		this.author = author;
		this.date = date;
		this.isState = isState;
		this.update = update;
	}
}
