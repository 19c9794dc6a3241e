/*
 * Request carrying an integer list in values; getId reports the simple class name, "TokenTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class TokenTag extends TagBase {
	public static final String className = TokenTag.class.getSimpleName();
	public TokenTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
