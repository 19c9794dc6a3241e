/*
 * Request carrying an integer list in values; getId reports the simple class name, "XrefTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class XrefTag extends TagBase {
	public static final String className = XrefTag.class.getSimpleName();
	public XrefTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
