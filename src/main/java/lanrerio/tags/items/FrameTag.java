/*
 * Request carrying an integer list in values; getId reports the simple class name, "FrameTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class FrameTag extends TagBase {
	public static final String className = FrameTag.class.getSimpleName();
	public FrameTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
