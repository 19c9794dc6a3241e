/*
 * Request carrying an integer list in values; getId reports the simple class name, "OptionTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class OptionTag extends TagBase {
	public static final String className = OptionTag.class.getSimpleName();
	public OptionTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
