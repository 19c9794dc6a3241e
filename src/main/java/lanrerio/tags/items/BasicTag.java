/*
 * Request carrying an integer list in values; getId reports the simple class name, "BasicTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class BasicTag extends TagBase {
	public static final String className = BasicTag.class.getSimpleName();
	public BasicTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
