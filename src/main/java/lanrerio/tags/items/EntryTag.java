/*
 * Request carrying an integer list in values; getId reports the simple class name, "EntryTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class EntryTag extends TagBase {
	public static final String className = EntryTag.class.getSimpleName();
	public EntryTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
