/*
 * Request carrying an integer list in values; getId reports the simple class name, "AnchorTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class AnchorTag extends TagBase {
	public static final String className = AnchorTag.class.getSimpleName();
	public AnchorTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
