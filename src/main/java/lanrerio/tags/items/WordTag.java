/*
 * Request carrying a single int index from its constructor; getId returns the simple class name,
 * "WordTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class WordTag implements ActionRequest {
	public static final String className = WordTag.class.getSimpleName();
	public int index;
	public WordTag(int index) {
		this.index = index;
	}
	@Override
	public String getId() {
		return className;
	}
}
