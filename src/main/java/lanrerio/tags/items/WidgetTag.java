/*
 * Request carrying an integer list in values; getId reports the simple class name, "WidgetTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class WidgetTag extends TagBase {
	public static final String className = WidgetTag.class.getSimpleName();
	public WidgetTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
