/*
 * Request carrying an integer list in values; getId reports the simple class name, "IconTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class IconTag extends TagBase {
	public static final String className = IconTag.class.getSimpleName();
	public IconTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
