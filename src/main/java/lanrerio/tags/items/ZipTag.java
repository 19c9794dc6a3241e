/*
 * Request carrying an integer list in values; getId reports the simple class name, "ZipTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class ZipTag extends TagBase {
	public static final String className = ZipTag.class.getSimpleName();
	public ZipTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
