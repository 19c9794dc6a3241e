/*
 * Request carrying an integer list in values; getId reports the simple class name, "GridTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class GridTag extends TagBase {
	public static final String className = GridTag.class.getSimpleName();
	public GridTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
