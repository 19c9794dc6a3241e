/*
 * Request with no data of its own; getId returns "MarkTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class MarkTag implements ActionRequest {
	public static final String className = MarkTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
