/*
 * Request pairing two ints, tagId then parentId, in the constructor's argument order; getId
 * returns "PairTag", the simple class name.
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class PairTag implements ActionRequest {
	public static final String className = PairTag.class.getSimpleName();
	public int tagId;
	public int parentId;
	public PairTag(int tagId, int parentId) {
		this.tagId = tagId;
		this.parentId = parentId;
	}
	@Override
	public String getId() {
		return className;
	}
}
