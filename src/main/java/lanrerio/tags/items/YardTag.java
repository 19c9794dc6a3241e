/*
 * Request carrying an integer list in values; getId reports the simple class name, "YardTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class YardTag extends TagBase {
	public static final String className = YardTag.class.getSimpleName();
	public YardTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
