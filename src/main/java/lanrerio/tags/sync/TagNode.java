/*
 * Immutable pairing of a parent id with a TagInfo, compared by value; the root uses parent -1 and
 * an empty TagInfo.
 */
package lanrerio.tags.sync;

import java.util.Objects;

import lanrerio.tags.TagInfo;

public class TagNode {
	public final int parentId;
	public final TagInfo item;

	private TagNode(int parentId, TagInfo tag) {
		this.parentId = parentId;
		this.item = tag;
	}

	public static TagNode createRoot() {
		return new TagNode(-1, TagInfo.empty());
	}

	/**
	 * Each with-method returns a new node and leaves this one unchanged.
	 */
	public TagNode withParentId(int value) { return new TagNode(value, this.item); }
	public TagNode withItem(TagInfo value) { return new TagNode(this.parentId, value); }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof TagNode) {
			TagNode other = (TagNode)obj;
			// Compares the same two fields that hashCode mixes, so equal nodes also hash alike.
			return this.parentId == other.parentId && Objects.equals(this.item, other.item);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(parentId, item);
	}

}
