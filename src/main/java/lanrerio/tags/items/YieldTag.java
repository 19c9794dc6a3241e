/*
 * Request carrying an integer list in values; getId reports the simple class name, "YieldTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class YieldTag extends TagBase {
	public static final String className = YieldTag.class.getSimpleName();
	public YieldTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
