/*
 * Request carrying an integer list in values; getId reports the simple class name, "ArrowTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class ArrowTag extends TagBase {
	public static final String className = ArrowTag.class.getSimpleName();
	public ArrowTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
