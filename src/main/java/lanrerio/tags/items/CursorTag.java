/*
 * Request carrying an integer list in values; getId reports the simple class name, "CursorTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class CursorTag extends TagBase {
	public static final String className = CursorTag.class.getSimpleName();
	public CursorTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
