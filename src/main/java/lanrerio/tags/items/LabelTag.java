/*
 * Request with no data of its own; getId returns "LabelTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class LabelTag implements ActionRequest {
	public static final String className = LabelTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
