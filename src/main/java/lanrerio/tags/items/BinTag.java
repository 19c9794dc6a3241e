/*
 * Request carrying an integer list in values; getId reports the simple class name, "BinTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class BinTag extends TagBase {
	public static final String className = BinTag.class.getSimpleName();
	public BinTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
