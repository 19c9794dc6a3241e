/*
 * Request carrying an integer list in values; getId reports the simple class name, "SliceTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class SliceTag extends TagBase {
	public static final String className = SliceTag.class.getSimpleName();
	public SliceTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
