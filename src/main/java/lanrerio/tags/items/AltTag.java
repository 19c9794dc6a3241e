/*
 * Request carrying an integer list in values; getId reports the simple class name, "AltTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class AltTag extends TagBase {
	public static final String className = AltTag.class.getSimpleName();
	public AltTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
