/*
 * Request carrying an integer list in values; getId reports the simple class name, "ChoiceTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class ChoiceTag extends TagBase {
	public static final String className = ChoiceTag.class.getSimpleName();
	public ChoiceTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
