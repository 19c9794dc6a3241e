/*
 * Request carrying an integer list in values; getId reports the simple class name, "XmlTag".
 */
package lanrerio.tags.items;

import java.util.List;

public class XmlTag extends TagBase {
	public static final String className = XmlTag.class.getSimpleName();
	public XmlTag(List<Integer> values) {
		this.values = values;
	}
	@Override
	public String getId() {
		return className;
	}
}
