/*
 * Request carrying an integer list in values; getId reports the simple class name, "PlainTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class PlainTag extends TagBase {
	public static final String className = PlainTag.class.getSimpleName();
	public PlainTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
