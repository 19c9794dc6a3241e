/*
 * Request carrying an integer list in values; getId reports the simple class name, "RouteTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class RouteTag extends TagBase {
	public static final String className = RouteTag.class.getSimpleName();
	public RouteTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
