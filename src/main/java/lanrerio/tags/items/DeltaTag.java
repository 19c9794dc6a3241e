/*
 * Request carrying an integer list in values; getId reports the simple class name, "DeltaTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class DeltaTag extends TagBase {
	public static final String className = DeltaTag.class.getSimpleName();
	public DeltaTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}

}
