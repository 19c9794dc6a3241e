/*
 * Request holding an integer list in values plus an int tagId; getId returns the simple class
 * name, "CountedTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class CountedTag extends TagBase {
	public static final String className = CountedTag.class.getSimpleName();
	public int tagId;
	public CountedTag(List<Integer> values, int tagId) {
		this.values = values;
		this.tagId = tagId;
	}
	@Override
	public String getId() {
		return className;
	}
}
