/*
 * Request carrying a single int index from its constructor; getId returns the simple class name,
 * "NumberTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class NumberTag implements ActionRequest {
	public static final String className = NumberTag.class.getSimpleName();
	public int index;
	public NumberTag(int index) {
		this.index = index;
	}
	@Override
	public String getId() {
		return className;
	}
}
