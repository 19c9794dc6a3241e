/*
 * Request carrying an integer list in values; getId reports the simple class name, "QuotaTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class QuotaTag extends TagBase {
	public static final String className = QuotaTag.class.getSimpleName();
	public QuotaTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
