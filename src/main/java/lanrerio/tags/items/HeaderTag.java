/*
 * Request carrying an integer list in values; getId reports the simple class name, "HeaderTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class HeaderTag extends TagBase {
	public static final String className = HeaderTag.class.getSimpleName();
	public HeaderTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
