/*
 * Request carrying an integer list in values; getId reports the simple class name, "MatchTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class MatchTag extends TagBase {
	public static final String className = MatchTag.class.getSimpleName();
	public MatchTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
